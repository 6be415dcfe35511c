/*
 * Pushes changed geo-sync settings out to scheduled jobs and configuration maps through
 * GeoRedundancyHandler. settingsChanged receives a map of changed settings and checks a fixed list
 * of keys in order. Each key that is present triggers one or two retrying updates: a config-map
 * value for sync intervals, the history retention period and failure thresholds, or a cron-job
 * schedule for the sync intervals. Only the file and message-queue sync interval is converted from
 * seconds to minutes, by secondToMinutes, before use.
 */
package com.sysavio.cms.geo;

import com.mediakind.cms.service.api.geo.GeoRedundancyHandler;
import com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener;

import java.util.Map;

import org.apache.log4j.Logger;

public class GeoNeptuneSettingMonitor implements INeptuneSettingChangeListener {
    private static final Logger logger = Logger.getLogger(GeoNeptuneSettingMonitor.class);
    private static final String CRONJOB_NAME_GEO_ES_SYNC_WO_HISTORY = "cms-geo-essync-wo-history";
    private static final String CRONJOB_NAME_GEO_ES_SYNC_TITLE = "cms-geo-essync-title";
    private static final String CRONJOB_NAME_GEO_ES_SYNC_WO = "cms-geo-essync-wo";
    private static final String CRONJOB_NAME_GEO_FILE_SYNC = "cms-geo-filersync-client";
    private static final String CRONJOB_NAME_GEO_RABBITMQ_RSYNC = "cms-geo-rabbitmq-rsync-client";
    private static final String CONFIGMAP_NAME_GEO_ES_SYNC_WO_HISTORY = "cms-geo-essync-wo-history-config";
    private static final String CONFIGMAP_NAME_GEO_K8S_RESOURCE_SYNC = "cms-geo-k8s-resource-sync-config";
    private static final String CONFIGMAP_NAME_GEO_SETTING = "cms-geo-setting-configmap";
    private static final String CONFIGMAP_KEY_GEO_K8S_RESOURCE_SYNC = "sync_interval";
    /**
     * This string is both the incoming setting key and the key written into the history config
     * map, so changing it changes both.
     */
    public static final String CONFIGMAP_KEY_RETENTION_PERIOD_DAYS = "history.retention.period.days";
    public static final String NEPTUNE_SETTING_KEY_GEORSYNC_INTERVAL = "georsync.interval";
    public static final String NEPTUNE_SETTING_KEY_GEORSYNC_K8S_RESOURCE_INTERVAL = "geosync.k8s.interval";
    public static final String NEPTUNE_SETTING_KEY_GEORSYNC_WO_HISTORY_INTERVAL = "history.workorder.sync.interval";
    public static final String NEPTUNE_SETTING_KEY_GEO_ES_RSYNC_INTERVAL = "geoessync.interval";
    /**
     * Each threshold key is written verbatim as the key inside the geo setting config map, so
     * these names must match what readers of that map expect.
     */
    public static final String NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_APPLICATOIN = "threshold.fail.application";
    public static final String NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_RABBITMQ = "threshold.fail.rabbitmq";
    public static final String NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_K8S = "threshold.fail.geosync.k8s";
    public static final String NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_ES = "threshold.fail.elasticsearch";

    /**
     * Keys missing from the map, or mapped to null, are skipped, so a map holding only one changed
     * setting touches only its own resources.
     */
    @Override
    public void settingsChanged(Map<String, String> map) {
        try {

            if (map.get(NEPTUNE_SETTING_KEY_GEORSYNC_K8S_RESOURCE_INTERVAL) != null) {
                GeoRedundancyHandler.updateConfigMapWithRetry(CONFIGMAP_NAME_GEO_K8S_RESOURCE_SYNC, CONFIGMAP_KEY_GEO_K8S_RESOURCE_SYNC, map.get(NEPTUNE_SETTING_KEY_GEORSYNC_K8S_RESOURCE_INTERVAL));
            }

            // The ES interval is passed on unchanged, and the same value is applied to both the
            // title job and the work-order job.
            if (map.get(NEPTUNE_SETTING_KEY_GEO_ES_RSYNC_INTERVAL) != null) {
                GeoRedundancyHandler.updateCronjobScheduleWithRetry(CRONJOB_NAME_GEO_ES_SYNC_TITLE, map.get(NEPTUNE_SETTING_KEY_GEO_ES_RSYNC_INTERVAL));
                GeoRedundancyHandler.updateCronjobScheduleWithRetry(CRONJOB_NAME_GEO_ES_SYNC_WO, map.get(NEPTUNE_SETTING_KEY_GEO_ES_RSYNC_INTERVAL));
            }

            if (map.get(CONFIGMAP_KEY_RETENTION_PERIOD_DAYS) != null) {
                GeoRedundancyHandler.updateConfigMapWithRetry(CONFIGMAP_NAME_GEO_ES_SYNC_WO_HISTORY, CONFIGMAP_KEY_RETENTION_PERIOD_DAYS, map.get(CONFIGMAP_KEY_RETENTION_PERIOD_DAYS));
            }


            if (map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_APPLICATOIN) != null) {
                GeoRedundancyHandler.updateConfigMapWithRetry(CONFIGMAP_NAME_GEO_SETTING, NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_APPLICATOIN, map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_APPLICATOIN));
            }

            if (map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_RABBITMQ) != null) {
                GeoRedundancyHandler.updateConfigMapWithRetry(CONFIGMAP_NAME_GEO_SETTING, NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_RABBITMQ, map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_RABBITMQ));
            }

            if (map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_K8S) != null) {
                GeoRedundancyHandler.updateConfigMapWithRetry(CONFIGMAP_NAME_GEO_SETTING, NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_K8S, map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_K8S));
            }

            if (map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_ES) != null) {
                GeoRedundancyHandler.updateConfigMapWithRetry(CONFIGMAP_NAME_GEO_SETTING, NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_ES, map.get(NEPTUNE_SETTING_KEY_GEO_THRESHOLD_FAIL_ES));
            }

            // Unlike the other intervals, this value is read as seconds and turned into a minute
            // count before it becomes a schedule.
            if (map.get(NEPTUNE_SETTING_KEY_GEORSYNC_INTERVAL) != null) {
                String cronInterval = this.secondToMinutes(map.get(NEPTUNE_SETTING_KEY_GEORSYNC_INTERVAL));
                // An empty result means the value was not a number, so both job schedules are left
                // as they were rather than given an empty schedule.
                if (!cronInterval.isEmpty()) {
                    GeoRedundancyHandler.updateCronjobScheduleWithRetry(CRONJOB_NAME_GEO_FILE_SYNC, cronInterval);
                    GeoRedundancyHandler.updateCronjobScheduleWithRetry(CRONJOB_NAME_GEO_RABBITMQ_RSYNC, cronInterval);
                }
            }

            if (map.get(NEPTUNE_SETTING_KEY_GEORSYNC_WO_HISTORY_INTERVAL) != null) {
                GeoRedundancyHandler.updateCronjobScheduleWithRetry(CRONJOB_NAME_GEO_ES_SYNC_WO_HISTORY, map.get(NEPTUNE_SETTING_KEY_GEORSYNC_WO_HISTORY_INTERVAL));
            }

        } catch (InterruptedException e) {
            // An interrupt ends the method at once, so updates earlier in the order stay applied
            // and later keys are not processed; other exceptions are not caught and reach the
            // caller.
            logger.error("Failed to apply backup neptune setting changes to kube resources and thread interrupted!", e);
            // Restores the interrupt flag cleared by the catch so the calling thread can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Turns a seconds string into a whole minute count from 1 to 59, as a string, rounded to the
     * nearest minute; returns an empty string for non-numeric input.
     */
    public String secondToMinutes(String intervalString) {
        int interval = 0;
        try {
            interval = Integer.parseInt(intervalString);
        } catch (NumberFormatException e) {
            logger.error("Invaild interval : [" + intervalString + "].");
            return "";
        }

        // 60 and below, including zero and negatives, clamp to one minute.
        if (interval <= 60) {
            logger.warn("Interval out of range 60 to 3540: [" + interval + "], automatically change to 1 minute.");
            return "1";
        }
        // 3540 seconds is 59 minutes, so it and anything larger clamp to 59.
        if (interval >= 3540) {
            logger.warn("Interval out of range 60 to 3540: [" + interval + "]. automatically change to 59 minutes.");
            return "59";
        }
        // Adding half a minute before integer division rounds to nearest, halves up: 89 gives
        // 119/60 = 1, 90 gives 120/60 = 2, 150 gives 180/60 = 3.
        interval += 30;
        return String.format("%d", interval / 60);
    }
}
