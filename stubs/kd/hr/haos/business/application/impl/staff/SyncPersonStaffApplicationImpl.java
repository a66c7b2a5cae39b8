/* Stand-in for the HR org module's staff info sync: records in "haos_staffsync" each person id synced and from when. */
package kd.hr.haos.business.application.impl.staff;

import java.util.Date;
import java.util.List;

import kd.hr.haos.business.application.staff.ISyncPersonStaffApplication;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SyncPersonStaffApplicationImpl implements ISyncPersonStaffApplication {
    @Override
    public void doSyncByPersonId(List<Long> personIds, Date from, boolean flag) {
        HRBaseServiceHelper synced = new HRBaseServiceHelper("haos_staffsync");
        for (Long personId : personIds) {
            synced.add("person", personId, "syncfrom", from);
        }
    }
}
