/*
 * Consumes a message of person ids and syncs their staff info.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 按人员id同步编制人员信息
 */
public interface IStaffUseSyncAddService {

    void staffUseSyncAdd(DynamicObject messageContext) throws Exception;
}
