/*
 * Position message handlers: switching listed dark positions off or on, and updating an org's
 * positions when it is disabled or changed.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 岗位相关消息消费
 */
public interface IPositionConsumerService {

    void disableDarkPosition(DynamicObject messageContext);

    void enableDarkPosition(DynamicObject messageContext);

    void orgDisablePosition(DynamicObject messageContext);

    void orgChangePosition(DynamicObject messageContext);
}
