/*
 * Drives StaffUseActivityServiceImpl with serialized lists of StaffUseInParam against the
 * in-memory store. Example.seedStaff links an org team to an org, the org's parameters and its own
 * entry and dismissal activity numbers. Params are dropped before consumption when the org rules
 * reject them, when they were consumed before, when an entry already has staff info, or when a
 * dismissal is already released. Consumed params leave a "haos_staffactivity" row and change
 * "haos_personstaffinfo". The last tests cover the TCC try check and the release of the org team
 * locks after a failure.
 */
package kd.odc.homs.mservice;

import static kd.bos.mservice.Example.message;
import static kd.bos.mservice.Example.param;
import static kd.bos.mservice.Example.seedStaff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class StaffUseActivityServiceImplTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps the arithmetic in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final StaffUseActivityServiceImpl service = new StaffUseActivityServiceImpl();
    private final HRBaseServiceHelper staffInfos = new HRBaseServiceHelper("haos_personstaffinfo");
    private final HRBaseServiceHelper activities = new HRBaseServiceHelper("haos_staffactivity");

    /**
     * The params are copied into a java.util.ArrayList, so the list that is deserialized is
     * resizable, not the fixed-size Arrays.asList view.
     */
    private void consume(StaffUseInParam... params) throws Exception {
        service.staffUseActivity(message(new ArrayList<>(Arrays.asList(params))));
    }

    /**
     * Returns the stored rows whose property equals the value; with a Long value, the comparison
     * also needs the stored value to be a Long.
     */
    private DynamicObject[] rows(HRBaseServiceHelper helper, String property, Long value) {
        return helper.query("id", new QFilter[]{new QFilter(property, "=", value)});
    }

    @Test
    void entryOccupiesAndDismissalReleasesStaff() throws Exception {
        // Org team 2100 belongs to org 21, whose entry activity is "E21" and dismissal activity is
        // "L21".
        seedStaff(2100L, 21L, "E21", "L21");
        DynamicObject leaving = staffInfos.add("candidate", 2111L, "orgperson", 2112L, "status", "1");
        // Candidate 2101 enters through "E21"; dep-emp 2112, which already holds staff info with
        // status "1", leaves through "L21".
        consume(param(2101L, 2102L, 2100L, "E21", new Date()), param(2111L, 2112L, 2100L, "L21", new Date()));
        DynamicObject[] entered = rows(staffInfos, "candidate", 2101L);
        assertEquals(1, entered.length);
        assertEquals("1", entered[0].getString("status"));
        assertEquals("2", leaving.getString("status"));
        // The org's own numbers are expected to be recorded as the standard events: "E21" as
        // "1020_S" and "L21" as "1040_S".
        assertEquals("1020_S", rows(activities, "candidate", 2101L)[0].getString("changeeventnumber"));
        assertEquals("1040_S", rows(activities, "candidate", 2111L)[0].getString("changeeventnumber"));
    }

    @Test
    void keepsOnlyParamsThatTheEventNumberRulesAllow() throws Exception {
        seedStaff(2200L, 22L, "E22", "L22");
        // This sets the flag on the stored row itself, since the in-memory query returns stored
        // rows rather than copies.
        rows(new HRBaseServiceHelper("homs_staffparam"), "org", 22L)[0].set("effectoccupation", true);
        seedStaff(2300L, 23L, "E23", "L23");
        new HRBaseServiceHelper("homs_staffparam").add("org", 24L, "effectoccupation", false, "effectrelease", false,
                "occupationactivity", "X24", "releaseactivity", "Y24");
        new HRBaseServiceHelper("haos_orgteam").add("id", 2400L, "org.id", 24L);
        consume(param(2201L, 2202L, 2200L, "E22", new Date()),  // occupation takes effect elsewhere
                param(2301L, 2302L, 2300L, "E22", new Date()),  // an entry activity, not the org's own
                param(2401L, 2402L, 2400L, "X24", new Date()),  // the org's number, not an entry activity
                param(2501L, 2502L, 2500L, "E23", new Date()),  // unknown org team
                param(2311L, 2312L, 2300L, "E23", new Date())); // kept
        // Each dropped candidate is expected to have neither a staff info row nor an activity row.
        for (long candidate : new long[]{2201L, 2301L, 2401L, 2501L}) {
            assertEquals(0, rows(staffInfos, "candidate", candidate).length);
            assertEquals(0, rows(activities, "candidate", candidate).length);
        }
        // Only candidate 2311 gets through, with org 23's own entry number "E23" on an org team
        // that resolves.
        assertEquals(1, rows(staffInfos, "candidate", 2311L).length);
    }

    @Test
    void dismissalTakesTodayUnlessItsDateIsEarlier() throws Exception {
        seedStaff(2600L, 26L, "E26", "L26");
        staffInfos.add("candidate", 2601L, "orgperson", 2602L, "status", "1");
        staffInfos.add("candidate", 2611L, "orgperson", 2612L, "status", "1");
        // One dismissal date lies three days back and the other three days ahead.
        Date past = new Date(System.currentTimeMillis() - 3 * DAY);
        Date future = new Date(System.currentTimeMillis() + 3 * DAY);
        consume(param(2601L, 2602L, 2600L, "L26", past), param(2611L, 2612L, 2600L, "L26", future));
        // An earlier date is kept exactly, down to the millisecond.
        assertEquals(past, rows(activities, "depemp", 2602L)[0].get("effdate"));
        Date effDate = (Date) rows(activities, "depemp", 2612L)[0].get("effdate");
        // The future date is expected to be replaced by the time of consumption: not a day before
        // now and still before the future date.
        assertTrue(!HRDateTimeUtils.dayBefore(effDate, new Date()) && effDate.before(future));
    }

    @Test
    void dropsParamsAlreadyConsumed() {
        activities.add("changeeventnumber", "1040_S", "candidate", 2701L, "depemp", 2702L);
        // A null effective date does no harm here because only the re-consumption filter runs.
        StaffUseInParam consumed = param(2701L, 2702L, 2700L, "1040_S", null);
        StaffUseInParam otherDepEmp = param(2701L, 2703L, 2700L, "1040_S", null);
        StaffUseInParam otherEvent = param(2701L, 2702L, 2700L, "1020_S", null);
        List<StaffUseInParam> valid = service.handleReConsumer(List.of(consumed, otherDepEmp, otherEvent), "haos_staffactivity");
        // consumed matches the stored row on event, candidate and dep-emp, so it is dropped; the
        // others differ on dep-emp 2703 or event "1020_S" and are kept in order.
        assertEquals(List.of(otherDepEmp, otherEvent), valid);
        // the elimination that follows removes from this list in place
        valid.remove(otherEvent);
    }

    @Test
    void dropsEntriesWithStaffInfoAndDismissalsAlreadyReleased() throws Exception {
        seedStaff(2800L, 28L, "E28", "L28");
        // Candidate 2801 already has staff info, so the entry is expected to be dropped rather
        // than to add a second row.
        staffInfos.add("candidate", 2801L, "orgperson", 2802L, "status", "1");
        // Dep-emp 2812 is already released with status "2", so the dismissal is expected to be
        // dropped too.
        staffInfos.add("candidate", 2811L, "orgperson", 2812L, "status", "2");
        consume(param(2801L, 2802L, 2800L, "E28", new Date()), param(2811L, 2812L, 2800L, "L28", new Date()));
        assertEquals(1, rows(staffInfos, "candidate", 2801L).length);
        assertEquals(0, rows(activities, "candidate", 2801L).length);
        assertEquals(0, rows(activities, "candidate", 2811L).length);
    }

    @Test
    void anOccupationInTheTccTryPhaseIsNotConsumed() {
        seedStaff(2900L, 29L, "E29", "L29");
        StaffUseInParam trying = param(2901L, 2902L, 2900L, "E29", new Date());
        // getOther returns a map the test can change; "try" in "tccStatus" makes checkTCCStatus
        // throw before anything is written.
        trying.getOther().put("tccStatus", "try");
        assertThrows(IllegalStateException.class, () -> consume(trying));
        assertEquals(0, rows(staffInfos, "candidate", 2901L).length);
    }

    @Test
    void aFailedMsgEffectIsRethrownAndReleasesTheLocks() throws Exception {
        seedStaff(3000L, 30L, "E30", "L30");
        // No staff info exists for dep-emp 3002; the test expects the resulting
        // IllegalStateException to reach the caller.
        assertThrows(IllegalStateException.class, () -> consume(param(3001L, 3002L, 3000L, "L30", new Date())));
        // The lock "homs_staffuse_3000" is tried from another thread, so a lock the test thread
        // still held would make tryLock(0) fail rather than be taken again by reentry.
        assertTrue(CompletableFuture.supplyAsync(() -> {
            DLock lock = DLock.create("homs_staffuse_3000");
            boolean locked = lock.tryLock(0);
            if (locked) {
                lock.unlock();
            }
            return locked;
        }).get());
    }
}
