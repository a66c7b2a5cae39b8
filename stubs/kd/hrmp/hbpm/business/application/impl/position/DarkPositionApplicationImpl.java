/* Stand-in for the position module's dark position service, applied to "hbpm_position" rows. */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.application.position.IDarkPositionApplication;

public class DarkPositionApplicationImpl implements IDarkPositionApplication {
    @Override
    public void disableDarkPosition(List<Long> darkPositionIds) {
        for (DynamicObject position : positions(new QFilter("id", "in", darkPositionIds))) {
            position.set("enable", "0");
        }
    }

    @Override
    public void enableDarkPosition(List<Long> darkPositionIds) {
        for (DynamicObject position : positions(new QFilter("id", "in", darkPositionIds))) {
            position.set("enable", "1");
        }
    }

    @Override
    public void handleLeaderDardPositionUpReport(Long orgId, Date date) {
        for (DynamicObject position : positions(new QFilter("org", "=", orgId))) {
            position.set("upreportdate", date);
        }
    }

    private DynamicObject[] positions(QFilter filter) {
        return new HRBaseServiceHelper("hbpm_position").query("id", new QFilter[]{filter});
    }
}
