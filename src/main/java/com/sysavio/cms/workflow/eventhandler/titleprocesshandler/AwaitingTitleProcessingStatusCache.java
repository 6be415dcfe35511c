package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.sysavio.cms.workflow.eventhandler.utils.DateUtil;
import com.sysavio.cms.workflow.eventhandler.utils.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is designed to store the events which will lead the title processing status to be changed. This class is
 * {@link AggregatedTitleProcessHandler} dependent.<br>
 * 
 * The items are kept in a map keyed by title id, so a later event of the same title replaces the earlier one and
 * duplicated events need no extra handling.<br>
 *
 */
public class AwaitingTitleProcessingStatusCache {

    /**
     * LOGGER
     */
    private static final Logger LOGGER = Logger
            .getLogger(AwaitingTitleProcessingStatusCache.class);

    /**
     * the item of event type
     */
    private static final String EVENT_TYPE = "eventType";

    /**
     * the item of timestamp;
     */
    private static final String TIMESTAMP = "timestamp";

    /**
     * the name of lifetime property. unit is second.
     */
    private static final String NUMBER_OF_LIFETIME = "title_processing_status_update_lifetime";

    /**
     * the name of delay property. unit is second.<br>
     * An item is only processed once it is older than this delay, so that the system can do some coordination work,
     * such as data synchronization, before the title processing status is determined.
     */
    private static final String NUMBER_OF_DELAY = "title_processing_status_update_delay";

    /**
     * The value of the {@link AwaitingTitleProcessingStatusCache#NUMBER_OF_LIFETIME}. The unit is milliseconds;
     */
    private static final long LIFETIME = Util.getProperty(NUMBER_OF_LIFETIME, 60) * 1000;

    /**
     * The value of the {@link AwaitingTitleProcessingStatusCache#NUMBER_OF_DELAY}. The unit is milliseconds;
     */
    private static final long DELAY = Util.getProperty(NUMBER_OF_DELAY, 15) * 1000;

    /**
     * reference to the IMap instance, its data structure is like {@code <}title_id1, {event type: STARTED, timestamp:
     * 1459429885911}{@code >} ...
     */
    private IMap<String, Map<String, Object>> hazelcastMap;

    /**
     * Constructor. Make it private, for singleton.
     */
    private AwaitingTitleProcessingStatusCache() {
        // initialize the hazelcast map reference
        HazelcastInstance hazelcastInstance = getHazelcastInstance();
        // The map name is this class's fully qualified name, so every node using that name shares
        // the same entries. Renaming or moving the class changes which map is used.
        hazelcastMap = hazelcastInstance.getMap(this.getClass().getName());
    }

    /**
     * A singleton holder instead of the <code>synchronized</code> of getInstance().<br>
     * The fact that the class will be loaded by only one ClassLoader until the class loader is destroyed.<br>
     *
     */
    private static class SingletonHelper {
        /**
         * Built on the first getInstance call, which is when the cluster service lookup happens.
         */
        private static final AwaitingTitleProcessingStatusCache INSTANCE = new AwaitingTitleProcessingStatusCache();
    }

    /**
     * Every {@link AwaitingTitleProcessingStatusCache} instance will retrieve the same {@link HazelcastInstance}
     */
    private HazelcastInstance getHazelcastInstance() {
        return ServiceRegistry.getDefault().lookup(IClusterService.class).getInstance();
    }

    /**
     * Put the event item into the cache.
     * 
     * @param titleId
     *            the unique id of title
     * @param eventType
     *            the {@link WorkflowProcessEventType}
     */
    public void put(String titleId, WorkflowProcessEventType eventType) {
        // A fresh value map per put, so the stored entry is replaced whole, never merged. Event
        // type and timestamp are always written together.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(EVENT_TYPE, eventType);
        // do the side effect to replace the timestamp when item is kept by title Id
        map.put(TIMESTAMP, DateUtil.getCurrentTime());
        // Overwrites any entry of the same title and resets its timestamp, which restarts both the
        // DELAY wait and the LIFETIME count.
        hazelcastMap.put(titleId, map);
    }

    /**
     * Remove the specific event item from the cache, after it has been processed successfully.<br>
     * 
     * @param titleId
     *            the unique id of title
     * @param originalTimestamp
     *            the timestamp of the item when it was retrieved for execution. The item is only removed if its
     *            current timestamp is still the same, i.e. no newer event has replaced it meanwhile.
     */
    public void remove(String titleId, Long originalTimestamp) {
        // If a newer put replaced the entry after the item was read, the timestamps differ and the
        // entry is kept. The newer event is then sent on a later run.
        Map<String, Object> map = hazelcastMap.get(titleId);
        Long currentTimestamp = (Long) map.get(TIMESTAMP);
        if (originalTimestamp.equals(currentTimestamp)) {
            // remove item by key-value pair to avoid removing wrong items
            hazelcastMap.remove(titleId, map);
        }
    }

    /**
     * Remove the specific event item from the cache, only when the title processing time more than the value of the
     * expected {@link AwaitingTitleProcessingStatusCache#LIFETIME}.
     * 
     * @param titleId
     *            the unique id of title
     */
    public void removeIfTimeout(String titleId) {
        // A failed entry is kept for retry on the next run until it is older than LIFETIME
        // (default 60 s), then dropped with a warning.
        Map<String, Object> map = hazelcastMap.get(titleId);
        Long currentTimestamp = (Long) map.get(TIMESTAMP);
        if (isTimeout(currentTimestamp)) {
            hazelcastMap.remove(titleId, map);
            LOGGER.warn("The Title [" + titleId
                    + "] is kicked out of the processing queque when the timeout of ["
                    + LIFETIME + " milliseconds] reached.");
        }
    }

    /**
     * Determine this workorder is kept too long in the cache or not.
     * 
     * @param timestamp
     *            the original timestamp
     * @return true if timeout, for case of refreshing the event item timestamp
     */
    private boolean isTimeout(Long timestamp) {
        // Example: stamped at 1,000,000 with LIFETIME 60000, it times out once now exceeds
        // 1,060,000. Exactly 1,060,000 is not yet a timeout.
        return timestamp + LIFETIME < DateUtil.getCurrentTime();
    }

    /**
     * Determine if the cache is empty.
     * 
     * @return true if empty, otherwise false.
     */
    public boolean isEmpty() {
        return hazelcastMap.isEmpty();
    }

    /**
     * Get the qualified AwaitingTitleProcessingStatusCacheItem items from the hazelcast distributed map.
     * The qualified mean the timestamp of the item is {@link AwaitingTitleProcessingStatusCache#DELAY} older than now.
     *
     * @return Map {@link AwaitingTitleProcessingStatusCache}
     */
    public Map<String, AwaitingTitleProcessingStatusCacheItem> getQualifiedItems() {
        Set<Map.Entry<String, Map<String, Object>>> entrySet = hazelcastMap.entrySet();
        // Returns a new empty map rather than null, so callers can iterate without checks.
        if (Objects.isNull(entrySet) || entrySet.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, AwaitingTitleProcessingStatusCacheItem> map = new HashMap<>();
        entrySet.forEach(entry -> {
            String titleId = entry.getKey();
            Map<String, Object> m = entry.getValue();
            Long timestamp = (Long) m.get(TIMESTAMP);
            // Entries younger than DELAY stay in the cache untouched and are picked up by a later
            // run.
            if (!isQualified(timestamp)) {
                LOGGER.debug("Title [" + titleId
                        + "] cannot be processed until it waits " + DELAY + " milliseconds for system to do some coordination work, such as data synchronization.");
                return;
            }
            WorkflowProcessEventType eventType = (WorkflowProcessEventType) m
                    .get(EVENT_TYPE);
            AwaitingTitleProcessingStatusCacheItem item = AwaitingTitleProcessingStatusCacheItem
                    .newInstance(eventType, timestamp);
            map.put(titleId, item);
        });
        return map;
    }

    /**
     * The timestamp of the item is {@link AwaitingTitleProcessingStatusCache#DELAY} older than now.
     * 
     * @param timestamp
     * @return true if the the item is {@link AwaitingTitleProcessingStatusCache#DELAY} older than now. Otherwise false
     */
    private boolean isQualified(Long timestamp) {
        long currentTime = new Date().getTime();
        // Example: with DELAY 15000, an item stamped at 100,000 qualifies only when now is above
        // 115,000.
        if (currentTime - timestamp > DELAY) {
            return true;
        }
        return false;
    }

    /**
     * Singleton get method.
     * 
     * @return the instance of {@link AwaitingTitleProcessingStatusCache}
     */
    public static AwaitingTitleProcessingStatusCache getInstance() {
        return SingletonHelper.INSTANCE;
    }
}
