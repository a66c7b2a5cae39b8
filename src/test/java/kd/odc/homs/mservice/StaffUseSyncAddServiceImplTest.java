/*
 * Checks that the sync consumer syncs each person id in the message once and keeps the shared
 * "staff_syncingperson" set in the "homs" app cache free of its own ids. An id already in that set
 * is skipped and left in the set for the message that added it. The set is expected to be cleared
 * of the message's ids even when the sync fails.
 */
package kd.odc.homs.mservice;

import static kd.bos.mservice.Example.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

class StaffUseSyncAddServiceImplTest {
    private final StaffUseSyncAddServiceImpl service = new StaffUseSyncAddServiceImpl();
    private final IHRAppCache cache = HRAppCache.get("homs");

    /**
     * Counts the "haos_staffsync" rows for one person; each synced id adds one row.
     */
    private int syncs(long personId) {
        return new HRBaseServiceHelper("haos_staffsync").query("id", new QFilter[]{new QFilter("person", "=", personId)}).length;
    }

    @Test
    void syncsThePersonIdsAndClearsTheSyncingSet() throws Exception {
        service.staffUseSyncAdd(message(new ArrayList<>(List.of(3101L, 3102L))));
        assertEquals(1, syncs(3101L));
        assertEquals(1, syncs(3102L));
        Set<?> syncing = cache.get("staff_syncingperson", Set.class);
        assertFalse(syncing.contains(3101L) || syncing.contains(3102L));
    }

    @Test
    void skipsIdsThatAnotherMessageIsSyncing() throws Exception {
        // Person 3201 is marked as being synced by another message before this message arrives.
        cache.put("staff_syncingperson", new HashSet<>(Set.of(3201L)));
        service.staffUseSyncAdd(message(new ArrayList<>(List.of(3201L, 3202L))));
        assertEquals(0, syncs(3201L));
        assertEquals(1, syncs(3202L));
        // Only the ids this message added are removed, so 3201 stays in the set.
        assertEquals(Set.of(3201L), cache.get("staff_syncingperson", Set.class));
    }

    @Test
    void aFailedSyncStillClearsTheSyncingSet() {
        // A String id instead of a Long is expected to end in a ClassCastException.
        assertThrows(ClassCastException.class, () -> service.staffUseSyncAdd(message(new ArrayList<>(List.of("3301")))));
        assertFalse(cache.get("staff_syncingperson", Set.class).contains("3301"));
    }
}
