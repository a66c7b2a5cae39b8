/*
 * Stand-in for the HR org module's staff service: records each param in "haos_staffactivity"; an
 * entry ("1020_S") adds a staff info row and a dismissal ("1040_S") sets its status to "2".
 */
package kd.hr.haos.business.service.staff.service.impl;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.repository.staff.OrgPersonStaffInfoRepository;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

public class PersonStaffServiceImpl implements IPersonStaffService {
    @Override
    public void msgEffect(List<StaffUseInParam> params) {
        for (StaffUseInParam param : params) {
            if ("1020_S".equals(param.getChangeEventNumber())) {
                new HRBaseServiceHelper("haos_personstaffinfo")
                        .add("candidate", param.getCandidateId(), "orgperson", param.getDepEmpId(), "status", "1");
            } else if ("1040_S".equals(param.getChangeEventNumber())) {
                DynamicObject[] staffInfos = OrgPersonStaffInfoRepository.getInstance()
                        .queryPersonStaffInfoByDepEmpIds(Collections.singletonList(param.getDepEmpId()));
                if (staffInfos.length == 0) {
                    throw new IllegalStateException("no staff info for dep-emp " + param.getDepEmpId());
                }
                for (DynamicObject staffInfo : staffInfos) {
                    staffInfo.set("status", "2");
                }
            }
            new HRBaseServiceHelper("haos_staffactivity").add("changeeventnumber", param.getChangeEventNumber(),
                    "candidate", param.getCandidateId(), "depemp", param.getDepEmpId(), "effdate", param.getEffDate());
        }
    }
}
