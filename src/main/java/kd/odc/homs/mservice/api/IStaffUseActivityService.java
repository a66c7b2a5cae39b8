/*
 * Consumes staff activity messages: entries occupy staff, dismissals release it.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 在岗人员活动节点消息消费(入职占用、离职释放)
 */
public interface IStaffUseActivityService {

    void staffUseActivity(DynamicObject messageContext) throws Exception;
}
