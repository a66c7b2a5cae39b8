/*
 * Checks the position message handlers against rows in the in-memory "hbpm_position" store. Each
 * test adds rows, sends a message built by Example.message, then reads the fields back from the
 * row objects that add returned. The org change tests list scenes 1110, 1020 and 1120 and expect
 * an early return in one scene to stop the scenes listed after it. Every test uses its own ids
 * because the store is static and is not cleared between tests.
 */
package kd.odc.homs.mservice;

import static kd.bos.mservice.Example.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class PositionConsumerServiceImplTest {
    private final PositionConsumerServiceImpl service = new PositionConsumerServiceImpl();
    /**
     * Every helper built on "hbpm_position" shares one row list, so the rows added here are the
     * rows the service queries and updates.
     */
    private final HRBaseServiceHelper positions = new HRBaseServiceHelper("hbpm_position");

    @Test
    void disablesDarkPositions() {
        DynamicObject disabled = positions.add("id", 1101L, "enable", "1");
        DynamicObject other = positions.add("id", 1102L, "enable", "1");
        // The content is a map whose "position" key holds the ids to switch off; 1102 is left out
        // to show that other rows keep their state.
        service.disableDarkPosition(message(Map.of("position", List.of(1101L))));
        assertEquals("0", disabled.getString("enable"));
        assertEquals("1", other.getString("enable"));
    }

    @Test
    void enablesDarkPositions() {
        DynamicObject enabled = positions.add("id", 1201L, "enable", "0");
        service.enableDarkPosition(message(Map.of("position", List.of(1201L))));
        assertEquals("1", enabled.getString("enable"));
    }

    @Test
    void disablesTheOrgsPositionsFromBsed() throws Exception {
        DynamicObject position = positions.add("id", 1301L, "org", 1300L, "enable", "1");
        // boid arrives as the string "1300" while the row's org is the Long 1300L, yet the
        // position is expected disabled, with disabledate parsed from bsed.
        service.orgDisablePosition(message(Map.of("boid", "1300", "bsed", "2026-12-01")));
        assertEquals("0", position.getString("enable"));
        assertEquals(HRDateTimeUtils.parseDate("2026-12-01"), position.get("disabledate"));
    }

    @Test
    void orgChangeRunsScenes1110And1020And1120() throws Exception {
        DynamicObject position = positions.add("id", 1401L, "org", 1400L);
        // afterOrgId is sent as the Integer 1410 but the org is expected back as the Long 1410L;
        // datastatus "1" lets the message through.
        service.orgChangePosition(message(Map.of("datastatus", "1", "scenesub", List.of(1110L, 1020L, 1120L),
                "boid", 1400L, "tobedisableflag", true, "bsed", "2026-12-15", "afterOrgId", 1410)));
        assertEquals("1", position.getString("tobedisable"));
        assertEquals(HRDateTimeUtils.parseDate("2026-12-15"), position.get("upreportdate"));
        assertEquals(1410L, position.get("org"));
        assertEquals(HRDateTimeUtils.parseDate("2026-12-15"), position.get("changedate"));
    }

    @Test
    void orgChangeStopsAtItsEarlyReturns() {
        DynamicObject position = positions.add("id", 1501L, "org", 1500L);
        // The content is copied into a HashMap because Map.of is immutable and each step below
        // puts or removes keys before sending again.
        Map<String, Object> content = new HashMap<>(Map.of("scenesub", List.of(1110L, 1020L, 1120L),
                "boid", 1500L, "tobedisableflag", false, "bsed", "2026-12-15"));
        // With datastatus "0" the whole message is expected to be skipped, so even the false flag
        // leaves tobedisable unset.
        content.put("datastatus", "0");
        service.orgChangePosition(message(content));
        assertNull(position.get("tobedisable"));

        // 1110 without its flag returns before 1020 and 1120 run
        content.remove("datastatus");
        content.remove("tobedisableflag");
        service.orgChangePosition(message(content));
        assertNull(position.get("upreportdate"));

        // a false flag gives "0"; an unparsable bsed ends 1020 before 1120 runs
        content.put("tobedisableflag", false);
        content.put("bsed", "15.12.2026");
        content.put("afterOrgId", 1510L);
        service.orgChangePosition(message(content));
        // The row keeps this "0" from here on, because all steps update the same position.
        assertEquals("0", position.getString("tobedisable"));
        // afterOrgId 1510 is present, but 1120 never runs after 1020 stops on the bad date, so the
        // org stays 1500.
        assertEquals(1500L, position.get("org"));

        // 1120 without afterOrgId moves nothing
        content.put("scenesub", List.of(1120L));
        content.put("bsed", "2026-12-15");
        content.remove("afterOrgId");
        service.orgChangePosition(message(content));
        assertEquals(1500L, position.get("org"));
        assertNull(position.get("changedate"));
    }

    @Test
    void skipsMessagesWithoutContent() {
        // A null message, a message without "msgContent" and an empty content map are each
        // expected to return without throwing; the test has no assertions.
        service.disableDarkPosition(null);
        service.enableDarkPosition(new DynamicObject());
        service.orgDisablePosition(message(new HashMap<>()));
    }
}
