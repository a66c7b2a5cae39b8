/*
 * Syncs staff information for the person ids carried in a message while keeping a shared cache set
 * of ids currently being synced, so that concurrent messages do not sync the same person twice.
 * Under a distributed lock, the incoming ids already in the cached set are dropped and the rest
 * are added to it. The remaining ids are synced in a new transaction. In a finally block the lock
 * is taken again and those ids are removed from the cached set, whether the sync succeeded or
 * failed. Start and end times are logged along with the elapsed milliseconds.
 */
package kd.odc.homs.mservice;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.application.impl.staff.SyncPersonStaffApplicationImpl;
import kd.hr.haos.business.application.staff.ISyncPersonStaffApplication;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.api.IStaffUseSyncAddService;

/**
 * @desc: 按人员id同步编制人员信息，正在同步的人员记录在缓存中以避免重复同步
 */
public class StaffUseSyncAddServiceImpl extends AbstractStaffUseCommonService implements IStaffUseSyncAddService {
    private static final Log logger = LogFactory.getLog(StaffUseSyncAddServiceImpl.class);
    /**
     * The cache entry and the lock share one name; the lock guards each read-modify-write of the
     * cached set.
     */
    private static String CACHEKEY = "staff_syncingperson";
    private static String LOCKKEY = "staff_syncingperson";

    @Override
    public void staffUseSyncAdd(DynamicObject messageContext) throws Exception {

        LocalDateTime startTime = LocalDateTime.now();
        logger.info("staffUseInitAdd start, the start of time is {}", startTime);
        String params = super.getMsgContent(messageContext);
        if (StringUtils.isEmpty(params)) {
            return;
        }
        // The message content is a Base64-serialized list of person ids; this list is changed in
        // place below.
        List<Long> personIdList = (List<Long>) SerializationUtils.deSerializeFromBase64(params);

        //同步锁
        DLock lock = DLock.create(LOCKKEY);
        // tryLock waits up to 5000 ms; each failure is logged and the lock is tried again, so the
        // cached set is never changed unlocked.
        boolean locked = lock.tryLock(5000L);
        while (!locked) {
            logger.info("staffUseInitAdd start get lock failed");
            locked = lock.tryLock(5000L);
        }
        try {
            IHRAppCache cache = HRAppCache.get("homs");
            Set<Long> syncingperson = cache.get(CACHEKEY, Set.class);
            if (syncingperson == null) {
                syncingperson = new HashSet<>();
            }
            // Example: cache {1, 2} and incoming [2, 3] leave the list as [3] and the cache as {1,
            // 2, 3}.
            personIdList.removeAll(syncingperson);
            syncingperson.addAll(personIdList);
            cache.put(CACHEKEY, syncingperson);
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
        logger.info("after:the.total.number.of.init.add.personsize is {},the personId is {}", personIdList.size(), personIdList);

        // If every id was already being synced, the message ends here and nothing is synced or
        // removed from the cache.
        if (CollectionUtils.isEmpty(personIdList)) {
            return;
        }

        ISyncPersonStaffApplication syncPersonStaffApplication = new SyncPersonStaffApplicationImpl();


        // requiresNew gives the sync its own transaction, so a rollback here is separate from any
        // transaction the caller holds.
        try (TXHandle h = TX.requiresNew()) {
            try {
                syncPersonStaffApplication.doSyncByPersonId(personIdList, HRDateTimeUtils.parseDate("1900-01-01"), false);
            } catch (Exception e) {
                h.markRollback();
                logger.info("staffUseInitAdd_doSyncOnePerson consume.exception is {}", e.getMessage());
                throw e;
            } finally {
                // The cleanup runs even after a failed sync, so ids are never left marked as
                // syncing; in the example above 3 is removed and the cache returns to {1, 2}.
                locked = lock.tryLock(5000L);
                while (!locked) {
                    logger.info("staffUseInitAdd end get lock failed");
                    locked = lock.tryLock(5000L);
                }
                try {
                    IHRAppCache cache = HRAppCache.get("homs");
                    Set<Long> syncingperson = cache.get(CACHEKEY, Set.class);
                    if (syncingperson != null) {
                        syncingperson.removeAll(personIdList);
                        cache.put(CACHEKEY, syncingperson);
                    }
                } finally {
                    if (locked) {
                        lock.unlock();
                    }
                }
            }
        }
        LocalDateTime endTime = LocalDateTime.now();
        logger.info("staffUseInitAdd end, the end of time is{}", endTime);
        // The elapsed time covers decoding, both cache updates and the sync itself.
        Duration duration = Duration.between(startTime, endTime);
        logger.info("staffUseInitAdd takes a total of time is {} millis", duration.toMillis());
    }
}
