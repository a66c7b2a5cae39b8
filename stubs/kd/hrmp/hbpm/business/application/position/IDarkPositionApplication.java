/* Stand-in for the position module's dark position service. */
package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;

public interface IDarkPositionApplication {
    void disableDarkPosition(List<Long> darkPositionIds);

    void enableDarkPosition(List<Long> darkPositionIds);

    void handleLeaderDardPositionUpReport(Long orgId, Date date);
}
