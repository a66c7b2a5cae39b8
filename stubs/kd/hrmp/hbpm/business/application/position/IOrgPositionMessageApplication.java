/* Stand-in for the position module's service for org messages. */
package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;

public interface IOrgPositionMessageApplication {
    void orgDisablePosition(List<Long> orgIds, Date disableDate);

    void orgChangePosition(List<Long> orgIds, String toBeDisable);

    void positionChangeOrg(Long adminOrgId, Long orgId, Date date);
}
