/*
 * Consumes staff activity messages: entry activities occupy staff slots and dismissal activities
 * release them, inside one database transaction. staffUseActivity takes distributed locks for the
 * incoming params, then runs a fixed pipeline. It checks status, rewrites event numbers through
 * handleChangeEventNumber, drops already-consumed records, removes records that the existing staff
 * info makes redundant, and finally calls msgEffect. handleChangeEventNumber keeps a param only
 * when its org has node-level effect configured and the event number matches the configured
 * activity number. It tags kept params with 1020_S or 1040_S, which validateLastEffected later
 * uses to pick the lookup.
 */
package kd.odc.homs.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.orgteam.OTQueryRepository;
import kd.hr.haos.business.domain.repository.staff.OrgPersonStaffInfoRepository;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.haos.business.service.staff.service.impl.PersonStaffServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.service.helper.SystemParamHelper;
import kd.odc.homs.mservice.api.IStaffUseActivityService;

/**
 * @desc: 在岗人员活动节点消息消费(入职占用、离职释放)
 */
public class StaffUseActivityServiceImpl extends AbstractStaffUseCommonService implements IStaffUseActivityService {

    private static final Log logger = LogFactory.getLog(StaffUseActivityServiceImpl.class);


    @Override
    public void staffUseActivity(DynamicObject messageContext) throws Exception {
        // The params are built from the message by the base class; every later step works on lists
        // derived from this one.
        List<StaffUseInParam> staffUseInParams = getStaffUseInParams(messageContext);

        // Locks are taken before any check or write and released in the finally block whether the
        // pipeline succeeds or throws.
        List<DLock> locks = handleLock(staffUseInParams);
        try {
            checkTCCStatus(staffUseInParams);
            // 解析入参, 特殊处理changeEventNumber
            List<StaffUseInParam> transStaffInParamList = handleChangeEventNumber(staffUseInParams);
            // 幂等处理
            List<StaffUseInParam> validStaffUseInParams = handleReConsumer(transStaffInParamList, "haos_staffactivity");
            //常规校验以及删除开始
            validateLastEffected(validStaffUseInParams);

            try (TXHandle h = TX.required()) {
                try {
                    IPersonStaffService personStaffService = new PersonStaffServiceImpl();
                    // If every param was filtered out, the transaction opens and closes without
                    // calling msgEffect.
                    if (!CollectionUtils.isEmpty(validStaffUseInParams)) {
                        personStaffService.msgEffect(validStaffUseInParams);
                    }

                } catch (Exception e) {
                    // Marking rollback before rethrowing undoes any writes msgEffect made in this
                    // transaction; the outer catch only logs and rethrows.
                    h.markRollback();
                    throw e;
                }

            } catch (Exception e) {
                logger.info("staffActivityMsg consume.exception is {}", e.getMessage());
                throw e;
            }
        } finally {
            for (DLock lock : locks) {
                lock.unlock();
            }
        }
    }

    /**
     * 剔除候选人已有在岗信息的入职数据，以及在岗信息状态为2的离职数据
     *
     * @param transStaffInParamList
     */
    private void validateLastEffected(List<StaffUseInParam> transStaffInParamList) {

        // Entry params are keyed by candidate id and dismissal params by dep-emp id, so each
        // lookup below can map a stored row back to its param.
        Map<Long, StaffUseInParam> candidateIdMap = new HashMap<>(16);
        Map<Long, StaffUseInParam> depEmpIdMap = new HashMap<>(16);

        for (StaffUseInParam staffUseInParam : transStaffInParamList) {
            // Only the 1020_S and 1040_S tags set by handleChangeEventNumber are sorted here; any
            // other event number is left in the list untouched.
            if ("1020_S".equals(staffUseInParam.getChangeEventNumber())) {
                candidateIdMap.put(staffUseInParam.getCandidateId(), staffUseInParam);
            } else if ("1040_S".equals(staffUseInParam.getChangeEventNumber())) {
                depEmpIdMap.put(staffUseInParam.getDepEmpId(), staffUseInParam);
            }
        }

        // Both steps remove items from the same list in place, so the caller's list shrinks and is
        // then used for msgEffect.
        eliminateDataByCandidate(transStaffInParamList, candidateIdMap);

        eliminateDataByDepEmp(transStaffInParamList, depEmpIdMap);
    }

    private void eliminateDataByDepEmp(List<StaffUseInParam> transStaffInParamList, Map<Long, StaffUseInParam> depEmpIdMap) {
        DynamicObject[] orgPersonStaffInfos = OrgPersonStaffInfoRepository.getInstance().
                queryPersonStaffInfoByDepEmpIds(new ArrayList<>(depEmpIdMap.keySet()));
        for (DynamicObject orgPersonStaffInfo : orgPersonStaffInfos) {
            // Only a staff row with status "2" removes the dismissal param; it is found through
            // the row's orgperson id, which must match a dep-emp id key.
            if (orgPersonStaffInfo.getString("status").equals("2")) {
                transStaffInParamList.remove(depEmpIdMap.get(orgPersonStaffInfo.getLong("orgperson")));
            }
        }
    }

    private void eliminateDataByCandidate(List<StaffUseInParam> transStaffInParamList, Map<Long, StaffUseInParam> candidateIdMap) {
        DynamicObject[] orgPersonStaffInfos = OrgPersonStaffInfoRepository.getInstance().
                queryPersonStaffInfoCandidateIds(new ArrayList<>(candidateIdMap.keySet()));
        for (DynamicObject orgPersonStaffInfo : orgPersonStaffInfos) {
            // Any existing staff row for a candidate removes that candidate's entry param, so an
            // entry is only applied once per candidate.
            transStaffInParamList.remove(candidateIdMap.get(orgPersonStaffInfo.getLong("candidate")));
        }
    }

    /**
     * 特殊处理changeEventNumber的值, 针对入职, 离职
     *
     * @param validStaffUseInParams
     * @return
     */
    private List<StaffUseInParam> handleChangeEventNumber(List<StaffUseInParam> validStaffUseInParams) {
        List<StaffUseInParam> transStaffInParamList = new ArrayList<>(16);
        // Both lists hold the number of every hrcs_activity row whose app equals the given id; one
        // feeds the entry check, the other the dismissal check.
        List<String> entryNumberList = getActivityNumberList("1WXB5G9/BL46");
        List<String> dismissionNumberList = getActivityNumberList("1WTT6K3V3TD/");
        Set<Long> orgTeamIds = validStaffUseInParams
                .stream()
                .map(staffUseInParam -> staffUseInParam.getOrgTeamId())
                .collect(Collectors.toSet());
        // Org teams are loaded once for all params, and each team id is mapped to its org id so
        // the system parameters can be read per org.
        DynamicObject[] orgTeamDyns = OTQueryRepository.getInstance().queryOrgById(orgTeamIds);

        Map<Long, Long> orgTeamToOrgIdMap = Arrays.stream(orgTeamDyns).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("org.id")));
        // All four parameter maps are keyed by org id and fetched in one batch from the same set
        // of org ids.
        Map<Long, Boolean> staffEffectOccupationParameter = SystemParamHelper.getStaffEffectOccupationParameter(new HashSet<>(orgTeamToOrgIdMap.values()));
        Map<Long, Map<String, Object>> staffOccupationActivityParameterMap = SystemParamHelper.getStaffOccupationActivityParameter(new HashSet<>(orgTeamToOrgIdMap.values()));
        Map<Long, Boolean> staffEffectReleaseParameter = SystemParamHelper.getStaffEffectReleaseParameter(new HashSet<>(orgTeamToOrgIdMap.values()));
        Map<Long, Map<String, Object>> staffReleaseActivityParameterMap = SystemParamHelper.getStaffReleaseActivityParameter(new HashSet<>(orgTeamToOrgIdMap.values()));
        Date now = HRDateTimeUtils.getNowDate();
        // 循环处理
        for (StaffUseInParam staffUseInParam : validStaffUseInParams) {
            String changeEventNumber = staffUseInParam.getChangeEventNumber();
            // A team that was not found gives a null org id, and the parameter lookups then return
            // null for that param.
            Long orgId = orgTeamToOrgIdMap.get(staffUseInParam.getOrgTeamId());
            Map<String, Object> staffOccupationActivityParameter = staffOccupationActivityParameterMap.get(orgId);
            Map<String, Object> staffReleaseActivityParameter = staffReleaseActivityParameterMap.get(orgId);
            if (staffOccupationActivityParameter != null && !staffOccupationActivityParameter.isEmpty()) {
                String occupationActivityNumber = staffOccupationActivityParameter.get("number") == null ? null : (String) staffOccupationActivityParameter.get("number");
                // An entry is kept only when the org's effect-occupation parameter is false, the
                // event number is in the entry activity list, and it equals the configured
                // occupation activity number; for example with occupation number "A1" and event
                // "A1" in the list, it is kept.
                Boolean isNeedRecordForEntry = !staffEffectOccupationParameter.get(orgId)
                        && entryNumberList.contains(changeEventNumber)
                        && changeEventNumber.equals(occupationActivityNumber);
                if (isNeedRecordForEntry) {
                    staffUseInParam.setChangeEventNumber("1020_S");
                    // The haos_nodeEffect flag in the param's other map is set on every param kept
                    // here, whether entry or dismissal.
                    staffUseInParam.getOther().put("haos_nodeEffect", true);
                    transStaffInParamList.add(staffUseInParam);
                }
            }
            if (staffReleaseActivityParameter != null && !staffReleaseActivityParameter.isEmpty()) {
                String releaseActivityNumber = staffReleaseActivityParameter.get("number") == null ? null : (String) staffReleaseActivityParameter.get("number");
                // A dismissal is kept under the same three conditions, using the release
                // parameter, the dismissal activity list and the release activity number.
                Boolean isNeedRecordForDismission = !staffEffectReleaseParameter.get(orgId)
                        && dismissionNumberList.contains(changeEventNumber)
                        && changeEventNumber.equals(releaseActivityNumber);
                if (isNeedRecordForDismission) {
                    staffUseInParam.setChangeEventNumber("1040_S");
                    Date effdt = staffUseInParam.getEffDate();
                    // The effective date stays as given when HRDateTimeUtils.dayBefore(effdt, now)
                    // holds, and otherwise becomes the current date read once before the loop.
                    staffUseInParam.setEffDate(HRDateTimeUtils.dayBefore(effdt, now) ? effdt : now);
                    staffUseInParam.getOther().put("haos_nodeEffect", true);
                    transStaffInParamList.add(staffUseInParam);
                }
            }
        }
        // Params matching neither rule are left out, so the result can be shorter than the input
        // or empty.
        return transStaffInParamList;
    }

    private List<String> getActivityNumberList(String appid) {
        HRBaseServiceHelper activityHelper = new HRBaseServiceHelper("hrcs_activity");
        QFilter appFilter = new QFilter("app", "=", appid);
        DynamicObject[] activityDyns = activityHelper.query("id, number, name, app", new QFilter[]{appFilter});
        // Only the number column is kept; order follows the query result.
        return Arrays.stream(activityDyns).map(dyn -> dyn.getString("number")).collect(Collectors.toList());
    }

}
