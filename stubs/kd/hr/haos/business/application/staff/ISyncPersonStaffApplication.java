/* Stand-in for the HR org module's staff info sync. */
package kd.hr.haos.business.application.staff;

import java.util.Date;
import java.util.List;

public interface ISyncPersonStaffApplication {
    void doSyncByPersonId(List<Long> personIds, Date from, boolean flag);
}
