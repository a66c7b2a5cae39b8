/* Stand-in for the HR org module's staff service. */
package kd.hr.haos.business.service.staff.service;

import java.util.List;

import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

public interface IPersonStaffService {
    void msgEffect(List<StaffUseInParam> params);
}
