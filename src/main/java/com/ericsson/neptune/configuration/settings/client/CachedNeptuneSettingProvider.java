/*
 * Maps each setting group to the JSON last read and the time it was read. A call serves the stored
 * JSON while it is young enough, otherwise reads the group again from the configuration service
 * and replaces the entry.
 */
package com.ericsson.neptune.configuration.settings.client;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads setting groups from the configuration service and keeps each for a while (60 seconds
 * unless given), so that frequent readers do not reach the database on every call.
 */
public class CachedNeptuneSettingProvider implements ISettingsProvider {

    private static final long DEFAULT_TIME_TO_LIVE_MS = 60000L;

    private final long timeToLiveMs;
    private final Map<String, Entry> cache = new ConcurrentHashMap<String, Entry>();

    public CachedNeptuneSettingProvider() {
        this(DEFAULT_TIME_TO_LIVE_MS);
    }

    public CachedNeptuneSettingProvider(long timeToLiveMs) {
        this.timeToLiveMs = timeToLiveMs;
    }

    @Override
    public String getPropertiesAsJSON(String settingGroup) {
        long now = System.currentTimeMillis();
        Entry entry = cache.get(settingGroup);
        // An entry is stale only when strictly older than the time to live: with 60000 ms and a
        // read at 1000, a call at 61000 reuses it and one at 61001 reads again. Two threads may
        // both read again at once; the last put wins.
        if (entry == null || now - entry.readAt > timeToLiveMs) {
            String json = getConfigurationService().getPropertiesAsJSON(settingGroup);
            // A null reply is stored like any other and served until it expires.
            entry = new Entry(json, now);
            cache.put(settingGroup, entry);
        }
        return entry.json;
    }

    /**
     * The service is looked up on each read that needs it; subclasses can override this to supply
     * another service.
     */
    protected IConfigurationService getConfigurationService() {
        return InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    }

    private static final class Entry {
        private final String json;
        private final long readAt;

        Entry(String json, long readAt) {
            this.json = json;
            this.readAt = readAt;
        }
    }
}
