/*
 * The base of the staff services: reads the message content, builds the staff use params from it,
 * locks their org teams, checks that their occupation has left the TCC try phase and drops the
 * params that were consumed before.
 */
package kd.odc.homs.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

public abstract class AbstractStaffUseCommonService {

    protected String getMsgContent(DynamicObject messageContext) {
        return messageContext == null ? null : messageContext.getString("msgContent");
    }

    protected List<StaffUseInParam> getStaffUseInParams(DynamicObject messageContext) {
        String msgContent = getMsgContent(messageContext);
        if (StringUtils.isEmpty(msgContent)) {
            return new ArrayList<>();
        }
        return (List<StaffUseInParam>) SerializationUtils.deSerializeFromBase64(msgContent);
    }

    /**
     * One lock per distinct org team, taken here and unlocked by the caller.
     */
    protected List<DLock> handleLock(List<StaffUseInParam> staffUseInParams) {
        List<DLock> locks = new ArrayList<>();
        staffUseInParams.stream().map(StaffUseInParam::getOrgTeamId).distinct().forEach(orgTeamId -> {
            DLock lock = DLock.create("homs_staffuse_" + orgTeamId);
            lock.lock();
            locks.add(lock);
        });
        return locks;
    }

    /**
     * An occupation still in the TCC try phase is not consumed yet: throwing lets the message be
     * delivered again later.
     */
    protected void checkTCCStatus(List<StaffUseInParam> staffUseInParams) {
        for (StaffUseInParam staffUseInParam : staffUseInParams) {
            if ("try".equals(staffUseInParam.getOther().get("tccStatus"))) {
                throw new IllegalStateException("the staff occupation of candidate "
                        + staffUseInParam.getCandidateId() + " is still in the TCC try phase");
            }
        }
    }

    /**
     * 幂等处理: drops the params that the entity already records with the same change event number,
     * candidate id and dep-emp id.
     */
    protected List<StaffUseInParam> handleReConsumer(List<StaffUseInParam> staffUseInParams, String entityName) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        return staffUseInParams.stream().filter(staffUseInParam -> helper.query("id", new QFilter[]{
                new QFilter("changeeventnumber", "=", staffUseInParam.getChangeEventNumber()),
                new QFilter("candidate", "=", staffUseInParam.getCandidateId()),
                new QFilter("depemp", "=", staffUseInParam.getDepEmpId())}).length == 0)
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
