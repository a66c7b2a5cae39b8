/* Stand-in for the position module's service for org messages, applied to "hbpm_position" rows. */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.application.position.IOrgPositionMessageApplication;

public class OrgPositionMessageApplicationImpl implements IOrgPositionMessageApplication {
    @Override
    public void orgDisablePosition(List<Long> orgIds, Date disableDate) {
        for (DynamicObject position : positions(new QFilter("org", "in", orgIds))) {
            position.set("enable", "0");
            position.set("disabledate", disableDate);
        }
    }

    @Override
    public void orgChangePosition(List<Long> orgIds, String toBeDisable) {
        for (DynamicObject position : positions(new QFilter("org", "in", orgIds))) {
            position.set("tobedisable", toBeDisable);
        }
    }

    @Override
    public void positionChangeOrg(Long adminOrgId, Long orgId, Date date) {
        for (DynamicObject position : positions(new QFilter("org", "=", adminOrgId))) {
            position.set("org", orgId);
            position.set("changedate", date);
        }
    }

    private DynamicObject[] positions(QFilter filter) {
        return new HRBaseServiceHelper("hbpm_position").query("id", new QFilter[]{filter});
    }
}
