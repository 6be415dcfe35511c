/*
 * Polls geo-redundancy replication health every 30 seconds and keeps the latest result as cached
 * portlet data. Polling only happens while a marker file enables it. Each run reloads thresholds
 * from the settings service into the shared SyncType constants. It then builds one record for each
 * PostgreSQL database from pg_stat_replication, and one record for each Elasticsearch-tracked sync
 * job from documents in a sync index. Records are graded 0 (ok), 1 (delayed) or 2 (failed). The
 * previous run's record of the same name, held in recordMap, carries forward the last successful
 * sync time and sometimes the message. getCache returns the volatile cache, which keeps its last
 * value when a run throws.
 */
package com.sysavio.cms.ui.workflow.server;

import static com.sysavio.neptune.util.GlobalDateFormatUtil.formatDateTime;
import static com.sysavio.neptune.util.GlobalDateFormatUtil.fromLocalDateTime;
import static com.sysavio.neptune.util.GlobalDateFormatUtil.getDateTimeFormat;
import static com.sysavio.neptune.util.GlobalDateFormatUtil.parseDateTime;

import com.ericsson.neptune.es.CmsTransportClient;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletData;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletRecord;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletSettings;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * As a container singleton there is one instance, so one scheduler and one recordMap serve all
 * callers.
 */
@Singleton(name = "Workflow:service=com.sysavio.cms.ui.workflow.server.IResourceStatusService")
@Local({IResourceStatusService.class})
public class ResourceStatusService implements IResourceStatusService {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ResourceStatusService.class));

    // Key under which the settings service holds every threshold and interval read by
    // loadSettings.
    private static final String KEY_GEO_REDUNDANCY = "com.sysavio.georedundancy";
    // Elasticsearch index holding one document per sync job, addressed by SyncType.esDocId.
    private static final String ES_SYNC_INDEX = "lastsyncindex";

    // The file must contain exactly Y for polling to do any work; see isGeoEnable.
    public static final String GEO_ENABLE = "/opt/sysavio/cms/geo/geoEnabled";
    
    // Message keys resolved through the "portlet" bundle; the ES path stores them on the record
    // and turns them into text in buildErrorMessage.
    private static final String MSG_SYNC_FAILED = "grSyncFailed";
    private static final String MSG_SYNC_NOT_RUNNING = "grSyncNotRunning";
    private static final String MSG_SYNC_TIMEOUT = "grSyncTimeout";
    private static final String MSG_SYNC_DELAYED = "grSyncDelayed";
    private static final String MSG_SYNC_SUCCESS = "grSyncSuccess";
    private static final String MSG_SYNC_NOT_RUNNING_WITH_LAST_RUNTIME = "grSyncNotRunningWithLastRunTime";
    // Elasticsearch sync status
    private static final String STATUS_FIELD_NAME = "status";
    // Field names looked up in each sync document; parseDate expects their values as yyyy-MM-dd
    // HH:mm:ss.
    private static final String START_SYNC_DATE = "startSyncDate";
    private static final String END_SYNC_DATE = "endSyncDate";
    private static final String ELASTICSEARCH = "Elasticsearch";
    private static final String DATABASE = "DataBase";

    // The %s is filled with one of the database host names below; port and database name are
    // fixed.
    private static final String DB_URL = "jdbc:postgresql://%s:5432/ttv";
    private static final String DB_DRIVER_CLASS = "org.postgresql.Driver";
    // These host names also decide, in getDbLastSyncEndDate, which replication application name is
    // queried.
    private static final String CMS_DB_DOMAIN = "dbserver";
    private static final String WORKFLOW_DB_DOMAIN = "dbserver-workflow";
    private static final String EPG_DB_DOMAIN = "dbserver-epg";
    // Read once when the class loads, so changing the environment needs a restart.
    private static final String DB_USERNAME = getenv("DB_SU_USER_NAME");
    private static final String DB_PASSWORD = getenv("DB_SU_USER_PASSWORD");
    // The quoted application name is appended directly to these prefixes, which is why the
    // *_GEO_APP constants carry their own single quotes.
    private static final String GET_END_SYNC_TIME_SQL = "select reply_time from pg_stat_replication where application_name=";
    private static final String GET_STATE_SQL = "select state from pg_stat_replication where application_name=";
    private static final String CMS_GEO_APP = "'cms_geo_walreceiver_cmsdb'";
    private static final String WORKFLOW_GEO_APP = "'cms_geo_walreceiver_workflowdb'";
    private static final String EPG_GEO_APP = "'cms_geo_walreceiver_epgdb'";

    // A single thread means refresh runs never overlap. Each instance owns its executor and
    // shuts it down when the bean is destroyed.
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    // Resolves message keys with arguments, for example a type string and a threshold in seconds.
    private static LocalizedMessageUtil messages = new LocalizedMessageUtil("portlet");
    // Shared by all instances and created lazily in getTransportClient; getDocFromEs reads its
    // settings after that call has set it.
    private static CmsTransportClient esClient;
    public static final String ELASTIC_SEARCH_PROPERTIES = "/opt/sysavio/cms/conf/contentMgmt/ElasticSearch.properties";

    @EJB
    private ISettingsService settingsService = null;
    // Rebuilt on every run by loadSettings and written from the scheduler thread.
    private GeoRedundancyPortletSettings settings = null;
    // Volatile so that request threads calling getCache see the data set last published by the
    // scheduler thread.
    private volatile GeoRedundancyPortletData cache;
    // Records of the previous run, keyed by record name; kept in memory only.
    private HashMap<String, GeoRedundancyPortletRecord> recordMap = new HashMap<>();

    // Scheduling starts in the constructor, with the first run immediate and each later run 30
    // seconds after the previous one ends.
    public ResourceStatusService() {
        // The geo check happens on each run, so creating or changing the marker file takes effect
        // without a redeploy.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            if (isGeoEnable()) {
                try {
                    loadSettings();
                    // cache is replaced only when settings and data both load; if either throws,
                    // readers keep the previous data.
                    cache = getData();
                } catch (Exception e) {
                    // Catching here keeps the periodic task alive, because a task that throws out
                    // of scheduleWithFixedDelay is not run again.
                    logger.error("Get sync status failed:" + ExceptionUtils.getStackTrace(e));
                }
            }
        } , 0, 30, TimeUnit.SECONDS);
    }

    @PreDestroy
    private void shutdownScheduler() {
        // Interrupts any run in progress and cancels later runs when the container destroys the
        // bean.
        scheduledExecutorService.shutdownNow();
    }

    @Override
    public GeoRedundancyPortletData getCache() {
        // Null until the first successful run, and always null while geo is disabled.
        return cache;
    }

    // When the settings service has no properties for the key, settings is left empty and
    // initSyncType is not called, so SyncType keeps its earlier thresholds.
    protected void loadSettings() {
        logger.debug("Loading settings");
        settings = new GeoRedundancyPortletSettings();
        Map<String, String> geoRedundancy = getSettingsService().getProperties(KEY_GEO_REDUNDANCY);
        if (geoRedundancy != null) {
            // Each key must be present and numeric; otherwise Integer.parseInt throws
            // NumberFormatException, and the run is logged and skipped by the scheduler's catch.
            settings.setThresholdSecondsFail(Integer.parseInt(geoRedundancy.get("threshold.fail.database")));
            settings.setThresholdSecondsWarn(Integer.parseInt(geoRedundancy.get("threshold.warn.database")));
            settings.setThresholdSecondsFailEs(Integer.parseInt(geoRedundancy.get("threshold.fail.elasticsearch")));
            settings.setThresholdSecondsWarnEs(Integer.parseInt(geoRedundancy.get("threshold.warn.elasticsearch")));
            settings.setThresholdSecondsFailApp(Integer.parseInt(geoRedundancy.get("threshold.fail.application")));
            settings.setThresholdSecondsWarnApp(Integer.parseInt(geoRedundancy.get("threshold.warn.application")));
            settings.setThresholdSecondsFailMq(Integer.parseInt(geoRedundancy.get("threshold.fail.rabbitmq")));
            settings.setThresholdSecondsWarnMq(Integer.parseInt(geoRedundancy.get("threshold.warn.rabbitmq")));
            settings.setThresholdSecondsWarnKb(Integer.parseInt(geoRedundancy.get("threshold.warn.geosync.k8s")));
            settings.setThresholdSecondsFailKb(Integer.parseInt(geoRedundancy.get("threshold.fail.geosync.k8s")));
            settings.setGeoSyncInterval(Integer.parseInt(geoRedundancy.get("georsync.interval")));
            settings.setGeoEsSyncInterval(Integer.parseInt(geoRedundancy.get("geoessync.interval")));
            settings.setGeoHistoryWorkOrderSyncInterval(Integer.parseInt(geoRedundancy.get("history.workorder.sync.interval")));
            settings.setGeoKubernetesSyncInterval(Integer.parseInt(geoRedundancy.get("geosync.k8s.interval")));
            // The URL stays a template here and is formatted with a host in getDbLastSyncEndDate.
            settings.setDatabaseUrl(DB_URL);
            settings.setDatabaseDriver(DB_DRIVER_CLASS);
            // Runs only after every threshold has parsed, so SyncType is never partly updated from
            // a failing settings set.
            initSyncType();
        }
    }

    // Converts the configured numbers to milliseconds and writes them into the enum constants,
    // which are shared by the whole JVM, not just this bean.
    void initSyncType() {
        // All three databases share the same database thresholds. For example, a setting of 300
        // seconds becomes 300000 ms.
        SyncType.CMS_DB.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFail());
        SyncType.CMS_DB.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarn());

        SyncType.WF_DB.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFail());
        SyncType.WF_DB.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarn());

        SyncType.EPG_DB.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFail());
        SyncType.EPG_DB.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarn());

        SyncType.APP_CONF.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnApp());
        SyncType.APP_CONF.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailApp());
        SyncType.APP_CONF.syncInterval = TimeUnit.SECONDS.toMillis(settings.getGeoSyncInterval());

        SyncType.TITLE.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnEs());
        SyncType.TITLE.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailEs());
        // Elasticsearch sync intervals are configured in minutes, unlike their thresholds, which
        // are in seconds.
        SyncType.TITLE.syncInterval = TimeUnit.MINUTES.toMillis(settings.getGeoEsSyncInterval());

        SyncType.WORK_ORDER.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnEs());
        SyncType.WORK_ORDER.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailEs());
        SyncType.WORK_ORDER.syncInterval = TimeUnit.MINUTES.toMillis(settings.getGeoEsSyncInterval());

        SyncType.HISTORY.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnEs());
        SyncType.HISTORY.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailEs());
        SyncType.HISTORY.syncInterval = TimeUnit.MINUTES.toMillis(settings.getGeoHistoryWorkOrderSyncInterval());

        // Kubernetes thresholds and interval are all converted as minutes, whatever the settings
        // getters are called.
        SyncType.KUBERNETES_RES.thresholdWarn = TimeUnit.MINUTES.toMillis(settings.getThresholdSecondsWarnKb());
        SyncType.KUBERNETES_RES.thresholdFail = TimeUnit.MINUTES.toMillis(settings.getThresholdSecondsFailKb());
        SyncType.KUBERNETES_RES.syncInterval = TimeUnit.MINUTES.toMillis(settings.getGeoKubernetesSyncInterval());

        SyncType.RABBITMQ.thresholdWarn = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnMq());
        SyncType.RABBITMQ.thresholdFail = TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailMq());
        SyncType.RABBITMQ.syncInterval = TimeUnit.SECONDS.toMillis(settings.getGeoSyncInterval());
    }

    // Returns the last replication reply time for one database host. It returns null for an
    // unknown host, a connection or query failure, or a replication state other than streaming.
    protected Date getDbLastSyncEndDate(String ip) {
        String dbUrl = settings.getDatabaseUrl();
        Date lastSyncEndDate = null;
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        dataSource.setDriverClassName(settings.getDatabaseDriver());
        // The parameter is a host name such as dbserver, not a numeric address, and it is
        // substituted into the URL template.
        dataSource.setUrl(String.format(dbUrl, ip));
        dataSource.setUsername(DB_USERNAME);
        dataSource.setPassword(DB_PASSWORD);
        String getStateSql = "";
        String getEndSyncTimeSql = "";
        // The host name picks which replication application's row is read, so only the three known
        // hosts yield queries.
        switch (ip) {
            case CMS_DB_DOMAIN:
                getStateSql = GET_STATE_SQL + CMS_GEO_APP;
                getEndSyncTimeSql = GET_END_SYNC_TIME_SQL + CMS_GEO_APP;
                break;
            case WORKFLOW_DB_DOMAIN:
                getStateSql = GET_STATE_SQL + WORKFLOW_GEO_APP;
                getEndSyncTimeSql = GET_END_SYNC_TIME_SQL + WORKFLOW_GEO_APP;
                break;
            case EPG_DB_DOMAIN:
                getStateSql = GET_STATE_SQL + EPG_GEO_APP;
                getEndSyncTimeSql = GET_END_SYNC_TIME_SQL + EPG_GEO_APP;
                break;
            // Returns null before any connection is attempted for a host that is not listed.
            default:
                return lastSyncEndDate;
        }
        try {
            JdbcTemplate jdbcTemplate = getJdbcTemplate(dataSource);
            // queryForObject expects exactly one row; zero rows throw, and the exception is logged
            // below, giving null.
            String state = jdbcTemplate.queryForObject(getStateSql,
                    String.class);
            // Reply time is read only while the state is streaming, so a stopped replica yields
            // null and its record is skipped.
            if ("streaming".equals(state)) {
                lastSyncEndDate = jdbcTemplate.queryForObject(getEndSyncTimeSql,
                        Date.class);
                return lastSyncEndDate;
            }
        } catch (Exception e) {
            // Any failure lands here, then falls through to the not-streaming debug line and
            // returns null.
            logger.warn("Could not connect to " + dbUrl, e);
        }
        logger.debug(ip + " is not in streaming. ");
        return lastSyncEndDate;
    }

    // Returns true only when the whole file content equals Y; trailing whitespace such as a
    // newline gives false.
    public boolean isGeoEnable() {
        boolean geoEnable = false;
        try {
            File file = new File(GEO_ENABLE);
            // A missing file is only warned about here; opening it then throws
            // FileNotFoundException, which is caught below, so the result is false.
            if (!file.exists()) logger.warn("Geo file ("+GEO_ENABLE+") doesn't exist.");
            try (FileInputStream in = new FileInputStream(file)) {
                if ("Y".equals(IOUtils.toString(in))) geoEnable = true;
            }
        } catch (IOException ex) {
            logger.warn("Could not read Geo file (" + GEO_ENABLE + "). " + ex.getMessage(), ex);
        }
        return geoEnable;
    }

    // Reads the ES document for one sync type and returns its parsed dates and status, or null
    // when the document is absent or empty.
    protected SyncStatus getGeoSyncStatus(SyncType syncType) {
        Map<String, Object> doc = getDocFromEs(syncType.esDocId);
        if (doc == null || doc.isEmpty()) {
            logger.error(String.format("The geo sync data for %s is not exist in es", syncType.displayName));
            return null;
        }
        // Each field is optional: a missing value, a blank string or an unparsable date becomes
        // null rather than failing.
        Date startSyncDate = doc.get(syncType.getStartSyncDateFieldName()) == null ? null : parseDate(doc.get(syncType.getStartSyncDateFieldName()).toString());
        Date endSyncDate = doc.get(syncType.getEndSyncDateFieldName()) == null ? null : parseDate(doc.get(syncType.getEndSyncDateFieldName()).toString());
        // Status values other than Succeed or Failed are reduced to null by checkStatus.
        String status = doc.get(syncType.getStatusFieldName()) == null ? null : checkStatus(doc.get(syncType.getStatusFieldName()).toString());
        return new SyncStatus(startSyncDate, endSyncDate, status);
    }

    // Parses local date-time text and converts it to a Date; blank input or a parse error gives
    // null.
    private Date parseDate(String string) {
        if (StringUtils.isNotBlank(string)) {
            try {
                return fromLocalDateTime(parseDateTime(string, "yyyy-MM-dd HH:mm:ss"));
            } catch (DateTimeParseException e) {
                logger.error(string + " is not a format(" + "yyyy-MM-dd HH:mm:ss" + ") date string");
            }
        }
        return null;
    }

    // Passes Succeed or Failed through unchanged, and turns any other value, including a different
    // case, into null.
    private String checkStatus(String status) {
        if (!"Succeed".equals(status) && !"Failed".equals(status)) {
            logger.debug(String.format("%s is not a valid status", status));
            return null;
        }
        return status;
    }


    // Fetches one document by id from the sync index, waiting at most the client's configured read
    // timeout.
    protected Map<String, Object> getDocFromEs(String docId) {
        TransportClient transportClient = getTransportClient();
        GetRequestBuilder requestBuilder = transportClient.prepareGet(ES_SYNC_INDEX, "_doc", docId);
        // getTransportClient has just ensured esClient is set, so reading its settings here relies
        // on that call coming first.
        GetResponse response = requestBuilder.execute().actionGet(esClient.getSettings().getReadTimeoutMs());
        Map<String, Object> source = response.getSourceAsMap();
        logger.debug(String.format("search the document with id is %s from ES, and the result is %s", docId, source));
        return source;
    }

    // Database records are built before ES records, and both steps update recordMap as they go.
    public GeoRedundancyPortletData getData() {
        List<GeoRedundancyPortletRecord> records = new ArrayList<>();
        records.addAll(getDatabaseRecords());
        records.addAll(getRecordsSaveInElasticSearch());
        return new GeoRedundancyPortletData(records);
    }

    // Builds records in a fixed display order: three Elasticsearch indexes, then configuration
    // files, RabbitMQ and Kubernetes.
    public List<GeoRedundancyPortletRecord> getRecordsSaveInElasticSearch() {
        List<GeoRedundancyPortletRecord> records = new ArrayList<>();
        getRecordSaveInElasticSearch(records, SyncType.TITLE);
        getRecordSaveInElasticSearch(records, SyncType.WORK_ORDER);
        getRecordSaveInElasticSearch(records, SyncType.HISTORY);
        getRecordSaveInElasticSearch(records, SyncType.APP_CONF);
        getRecordSaveInElasticSearch(records, SyncType.RABBITMQ);
        getRecordSaveInElasticSearch(records, SyncType.KUBERNETES_RES);
        return records;
    }

    // Always adds a record, even when the ES document is missing, in which case it carries only a
    // name and date format.
    private void getRecordSaveInElasticSearch(List<GeoRedundancyPortletRecord> records, SyncType syncType) {
        GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
        record.setRecordName(syncType.displayName);
        record.setPreDateTimeFormat(getDateTimeFormat());
        // A null status skips grading, so the record has no level and no message.
        SyncStatus syncStatus = getGeoSyncStatus(syncType);
        if (syncStatus != null) {
            setRecordReplicationStatus(record, syncStatus, syncType);
            // The message is built before recordMap.put below, so a lookup of the same name still
            // returns the previous run's record.
            record.setMessage(getDisplayMessageInGeoPortlet(record, syncType));
        }
        records.add(record);
        // Stores this run's record so the next run can carry forward its last-success time, level
        // and message.
        recordMap.put(record.getRecordName(), record);
    }

    // Returns at most three records; a database whose sync end date is null is left out, and its
    // entry from earlier runs stays in recordMap.
    protected List<GeoRedundancyPortletRecord> getDatabaseRecords() {
        List<GeoRedundancyPortletRecord> records = new ArrayList<>();
        ArrayList<String> dbNodes = new ArrayList<>();
        dbNodes.add(CMS_DB_DOMAIN);
        dbNodes.add(WORKFLOW_DB_DOMAIN);
        dbNodes.add(EPG_DB_DOMAIN);
        for (String dbDomain : dbNodes) {
            SyncType syncType;
            // The default branch covers only EPG_DB, because the list above holds exactly three
            // known hosts.
            switch (dbDomain) {
                case CMS_DB_DOMAIN:
                    syncType = SyncType.CMS_DB;
                    break;
                case WORKFLOW_DB_DOMAIN:
                    syncType = SyncType.WF_DB;
                    break;
                default:
                    syncType = SyncType.EPG_DB;
                    break;
            }

            GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
            record.setRecordName(syncType.displayName);

            Date lastSyncEndDate = getDbLastSyncEndDate(dbDomain);
            // Fetched before this run's put, so it is the record from the previous run, or null on
            // the first run.
            GeoRedundancyPortletRecord preRecord = recordMap.get(record.getRecordName());

            if (lastSyncEndDate == null) {
                continue;
            }
            record.setPreDateTimeFormat(getDateTimeFormat());
            setDBRecordReplicationStatus(record, lastSyncEndDate, preRecord, syncType);
            recordMap.put(record.getRecordName(), record);
            records.add(record);
        }
        return records;
    }

    // Grades a database by how far its last reply time lags behind now, against the database
    // thresholds.
    private void setDBRecordReplicationStatus(GeoRedundancyPortletRecord record, Date endSyncDate, GeoRedundancyPortletRecord pre, SyncType syncType) {
        // The previous last-success time is reformatted from the previous record's stored format
        // into the current one, so the display stays consistent if the format changes.
        if (pre != null) {
            String lastSuccessSyncTime = pre.getLastSuccessfulSync();
            if (lastSuccessSyncTime != null) {
                record.setLastSuccessfulSync(formatDateTime(parseDateTime(lastSuccessSyncTime, pre.getPreDateTimeFormat())));
            } else {
                record.setLastSuccessfulSync(lastSuccessSyncTime);
            }
        }

        // For example, with warn at 60 s and fail at 300 s, a lag of 120000 ms is above 60000 but
        // not above 300000, so the record becomes level 1.
        long lagMilliseconds = System.currentTimeMillis() - endSyncDate.getTime();
        // The comparison is strict, so a lag exactly equal to a threshold falls into the lower
        // level.
        if (lagMilliseconds > syncType.thresholdFail) {
            record.setReplicationStatusLevel(2);
            record.setSyncFailureTime(formatDateTime(endSyncDate));
            record.setMessage(messages.getMessageValue(MSG_SYNC_TIMEOUT, syncType.getTypeString(), syncType.thresholdFail / 1000));
            logger.error(String.format("Replication status for %s is Failed. ", syncType.displayName));
        } else if (lagMilliseconds > syncType.thresholdWarn) {
            // Delayed keeps the carried-forward last-success time and sets no failure time.
            record.setReplicationStatusLevel(1);
            record.setMessage(messages.getMessageValue(MSG_SYNC_DELAYED, syncType.getTypeString(), syncType.thresholdWarn / 1000));
            logger.warn(String.format("Replication status for %s is Delayed. ", syncType.displayName));
        } else {
            record.setMessage(messages.getMessageValue(MSG_SYNC_SUCCESS));
            record.setReplicationStatusLevel(0);
            // Only a healthy result moves the last-success time forward to this reply time.
            record.setLastSuccessfulSync(formatDateTime(endSyncDate));
        }
    }

    // Grades one Elasticsearch-tracked job from its start date, end date and status, setting a
    // level and a message key; checks run in order and the first failing one returns.
    private void setRecordReplicationStatus(GeoRedundancyPortletRecord record, SyncStatus syncStatus, SyncType syncType) {
        int preStatus;
        String lastSuccessSyncTime = null;
        GeoRedundancyPortletRecord preRecord = recordMap.get(record.getRecordName());
        // preStatus is used only when a sync is still running and within thresholds, to repeat the
        // previous level.
        if (preRecord != null) {
            preStatus = preRecord.getReplicationStatusLevel();
            lastSuccessSyncTime = preRecord.getLastSuccessfulSync();
            if (lastSuccessSyncTime != null) {
                record.setLastSuccessfulSync(formatDateTime(parseDateTime(lastSuccessSyncTime, preRecord.getPreDateTimeFormat())));
            } else {
                record.setLastSuccessfulSync(lastSuccessSyncTime);
            }
        } else {
            preStatus = 0;
            record.setLastSuccessfulSync(lastSuccessSyncTime);
        }

        // With no start date the job has never run, so it is failed with no failure time, because
        // setRecordStatus ignores a time of 0.
        if (syncStatus.startSyncDate == null) {
            setRecordStatus(2, record, 0);
            record.setMessageKey(MSG_SYNC_NOT_RUNNING);
            logger.error(String.format("%s sync failed: startSyncDate is null", syncType.displayName));
            return;
        }
        // A start date at or after now is treated as failed, with that date as the failure time.
        if (syncStatus.startSyncDate.getTime() >= System.currentTimeMillis()) {
            setRecordStatus(2, record, syncStatus.startSyncDate.getTime());
            record.setMessageKey(MSG_SYNC_FAILED);
            logger.error(String.format("%s sync failed: startSyncDate[%s] is future time", syncType.displayName, syncStatus.startSyncDate));
            return;
        }
        // An explicit Failed status is failed, timed at the end date or, if there is none, at the
        // start date.
        if (syncStatus.isFailed()) {
            setRecordStatus(2, record, syncStatus.endSyncDate == null ? syncStatus.startSyncDate.getTime() : syncStatus.endSyncDate.getTime());
            record.setMessageKey(MSG_SYNC_FAILED);
            logger.error(String.format("%s sync failed: status is failed", syncType.displayName));
            return;
        }

        long interval;
        long syncTime;
        // With no end date the sync is taken to be running, and its elapsed time so far is graded.
        if (syncStatus.endSyncDate == null) {
            interval = System.currentTimeMillis() - syncStatus.startSyncDate.getTime();
            syncTime = syncStatus.startSyncDate.getTime();
        } else {
            // An end date at or after now is failed in the same way as a future start date.
            if (syncStatus.endSyncDate.getTime() >= System.currentTimeMillis()) {
                setRecordStatus(2, record, syncStatus.endSyncDate.getTime());
                record.setMessageKey(MSG_SYNC_FAILED);
                logger.error(String.format("%s sync failed: endSyncDate[%s] is future time", syncType.displayName, syncStatus.endSyncDate));
                return;
            }
            // If the last run ended longer ago than the job's interval, the job is reported as not
            // running. For example, a 60-minute interval is 3600000 ms, so an end date 2 hours ago
            // fails.
            if (System.currentTimeMillis() - syncStatus.endSyncDate.getTime() > syncType.syncInterval) {
                setRecordStatus(2, record, syncStatus.endSyncDate.getTime());
                record.setMessageKey(MSG_SYNC_NOT_RUNNING);
                logger.error(String.format("%s sync failed: currentTime - endSyncDate(%s) > interval(%ds)",
                        syncType.displayName, syncStatus.endSyncDate, syncType.syncInterval / 1000));
                return;
            }
            // For a finished run, its duration is graded: ending 40000 ms after it started gives
            // an interval of 40000.
            interval = syncStatus.endSyncDate.getTime() - syncStatus.startSyncDate.getTime();
            syncTime = syncStatus.endSyncDate.getTime();
        }

        // A negative interval means the end date precedes the start date.
        if (interval < 0) {
            setRecordStatus(2, record, syncTime);
            record.setMessageKey(MSG_SYNC_FAILED);
            logger.error(String.format("%s sync failed: endSyncDate(%s) less than startSyncDate(%s)",
                    syncType.displayName, syncStatus.endSyncDate, syncStatus.startSyncDate));
        } else if (interval > syncType.thresholdFail) {
            // A duration over the fail threshold is a timeout, timed at the end date, or at the
            // start date when still running.
            setRecordStatus(2, record, syncTime);
            record.setMessageKey(MSG_SYNC_TIMEOUT);
            logger.error(String.format("%s sync failed: endSyncDate(%s) - startSyncDate(%s) > thresholdFail(%ds)",
                    syncType.displayName, syncStatus.endSyncDate, syncStatus.startSyncDate, syncType.thresholdFail / 1000));
        } else if (interval > syncType.thresholdWarn) {
            // Delayed records get level 1 and no timestamp.
            setRecordStatus(1, record, 0);
            record.setMessageKey(MSG_SYNC_DELAYED);
            logger.warn(String.format("%s sync delay: endSyncDate(%s) - startSyncDate(%s) > thresholdWarn(%ds)",
                    syncType.displayName, syncStatus.endSyncDate, syncStatus.startSyncDate, syncType.thresholdWarn / 1000));
        } else {
            // A running sync within thresholds repeats the previous level; with a previous record
            // the key is null, so the previous message is reused.
            if (syncStatus.endSyncDate == null) {
                setRecordStatus(preStatus, record, 0);
                // A null key is what getDisplayMessageInGeoPortlet uses to reuse the previous
                // run's message.
                record.setMessageKey(preRecord == null ? MSG_SYNC_SUCCESS : null);
                logger.warn(String.format("%s sync is running: %s", syncType.displayName,
                        preRecord == null ? "no previous record display success" : "display previous status " + preRecord.getReplicationStatus()));
            } else if (syncStatus.isSuccess()) {
                // Only a finished run with status Succeed within thresholds is level 0 and moves
                // the last-success time forward.
                setRecordStatus(0, record, syncStatus.endSyncDate.getTime());
                record.setMessageKey(MSG_SYNC_SUCCESS);
            } else {
                // Reached when a finished run is within thresholds but its status was neither
                // Succeed nor Failed, including a missing status.
                setRecordStatus(2, record, syncStatus.endSyncDate.getTime());
                record.setMessageKey(MSG_SYNC_FAILED);
                logger.error(String.format("%s sync failed: status is [%s]", syncType.displayName, syncStatus.status));
            }
        }
    }

    // Sets the level and, when syncTime is positive, the failure or last-success time. Any level
    // other than 1 or 2 is treated as 0.
    private void setRecordStatus(int statusLevel, GeoRedundancyPortletRecord record, long syncTime) {
        if (statusLevel == 2) {
            record.setReplicationStatusLevel(2);
            // Callers pass 0 when there is no meaningful time, which leaves the existing failure
            // time untouched.
            if (syncTime > 0) {
                record.setSyncFailureTime(formatDateTime(new Date(syncTime)));
            }
        } else if (statusLevel == 1) {
            record.setReplicationStatusLevel(1);
        } else {
            record.setReplicationStatusLevel(0);
            if (syncTime > 0) {
                record.setLastSuccessfulSync(formatDateTime(new Date(syncTime)));
            }
        }
    }

    // Falls back to a lookup by name when container injection has not set the field.
    private ISettingsService getSettingsService() {
        if (settingsService == null) {
            settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
        }
        return settingsService;
    }

    // Turns the record's message key into display text; a null key reuses the previous run's
    // message.
    private String getDisplayMessageInGeoPortlet(GeoRedundancyPortletRecord geoPortletRecord, SyncType syncType) {
        StringBuilder message = new StringBuilder();
        if (geoPortletRecord != null) {
            GeoRedundancyPortletRecord preRecord = recordMap.get(geoPortletRecord.getRecordName());
            // setRecordReplicationStatus leaves the key null only when a sync is running within
            // thresholds and a previous record exists.
            boolean runningAndNotTimeOut = geoPortletRecord.getMessageKey() == null;
            if (runningAndNotTimeOut) {
                message.append(preRecord == null ? messages.getMessageValue(MSG_SYNC_SUCCESS) : preRecord.getMessage());
            } else {
                message.append(buildErrorMessage(geoPortletRecord, syncType));
            }
        }
        return message.toString();
    }

    // Formats the text for the record's message key. Every key except success gets a trailing
    // newline, and an unknown key yields an empty string.
    private String buildErrorMessage(GeoRedundancyPortletRecord geoPortletRecord, SyncType syncType) {
        StringBuilder formatMessage = new StringBuilder();
        String recordName = geoPortletRecord.getRecordName();
        // Switching on a null string would throw, so this is reached only with a non-null key.
        switch (geoPortletRecord.getMessageKey()) {
            case MSG_SYNC_NOT_RUNNING:
                if (geoPortletRecord.getSyncFailureTime() == null) {
                    formatMessage.append(messages.getMessageValue(MSG_SYNC_NOT_RUNNING, geoPortletRecord.getRecordName()) + "\n");
                } else {
                    formatMessage.append(messages.getMessageValue(MSG_SYNC_NOT_RUNNING_WITH_LAST_RUNTIME, geoPortletRecord.getSyncFailureTime(),
                            geoPortletRecord.getRecordName()) + "\n");
                }
                break;
            case MSG_SYNC_FAILED:
                formatMessage.append(messages.getMessageValue(MSG_SYNC_FAILED, recordName) + "\n");
                break;
            case MSG_SYNC_TIMEOUT:
                formatMessage.append(messages.getMessageValue(MSG_SYNC_TIMEOUT, syncType.getTypeString(), syncType.thresholdFail / 1000, recordName) + "\n");
                break;
            case MSG_SYNC_DELAYED:
                formatMessage.append(messages.getMessageValue(MSG_SYNC_DELAYED, syncType.getTypeString(), syncType.thresholdWarn / 1000, recordName) + "\n");
                break;
            case MSG_SYNC_SUCCESS:
                formatMessage.append(messages.getMessageValue(MSG_SYNC_SUCCESS));
                break;
            default:
                break;
        }
        return formatMessage.toString();
    }

    // Describes each monitored sync. Database types carry no ES document id or field names,
    // because they are graded from pg_stat_replication instead.
    enum SyncType {

        /**
         * The second argument is the ES document id, and the last is the type word shown in
         * timeout and delay messages.
         */
        TITLE("Elasticsearch (Content)", "title", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, ELASTICSEARCH),
        WORK_ORDER("Elasticsearch (Work Orders)", "workorder", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, ELASTICSEARCH),
        HISTORY("Elasticsearch (Work Order History)", "wohistory", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, ELASTICSEARCH),
        APP_CONF("Application - Configuration File", "file", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Application"),
        RABBITMQ("Application - RabbitMQ data", "rabbitmq", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "RabbitMQ"),
        KUBERNETES_RES("Application - Kubernetes resources", "kubernetes", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Kubernetes"),
        CMS_DB("Database (metadata-manager)", null, null, null, null, DATABASE),
        WF_DB("Database (workflow)", null, null, null, null, DATABASE),
        EPG_DB("Database (epg)", null, null, null, null, DATABASE);

        private final String displayName;
        private final String esDocId;
        private final String startSyncDateFieldName;
        private final String endSyncDateFieldName;
        private final String statusFieldName;
        private final String typeString;
        /**
         * Mutable and shared by every user of the enum; initSyncType overwrites these on each
         * successful settings load.
         */
        private long thresholdFail;
        private long thresholdWarn;
        /**
         * Defaults to one hour until initSyncType runs; database types never have it replaced and
         * do not read it.
         */
        private long syncInterval = TimeUnit.HOURS.toMillis(1);

        SyncType(String displayName, String esDocId, String startSyncDateFieldName, String endSyncDateFieldName,
                 String statusFieldName, String typeString) {
            this.displayName = displayName;
            this.esDocId = esDocId;
            this.startSyncDateFieldName = startSyncDateFieldName;
            this.endSyncDateFieldName = endSyncDateFieldName;
            this.statusFieldName = statusFieldName;
            this.typeString = typeString;
        }

        public String getTypeString() {
            return typeString;
        }
        public String getStartSyncDateFieldName() {
            return startSyncDateFieldName;
        }

        public String getEndSyncDateFieldName() {
            return endSyncDateFieldName;
        }

        public String getStatusFieldName() {
            return statusFieldName;
        }
    }

    // Holds the dates and status read from one sync document; any field may be null.
    static class SyncStatus {
        Date startSyncDate;
        Date endSyncDate;
        String status;

        public SyncStatus(Date startSyncDate, Date endSyncDate, String status) {
            this.startSyncDate = startSyncDate;
            this.endSyncDate = endSyncDate;
            this.status = status;
        }

        /**
         * Both checks compare case-sensitively with the exact words that checkStatus lets through.
         */
        public boolean isFailed() {
            return "Failed".equals(this.status);
        }

        public boolean isSuccess() {
            return "Succeed".equals(this.status);
        }
    }

    // Synchronized so that concurrent first calls create a single shared client.
    private synchronized static TransportClient getTransportClient() {
        if (esClient == null) {
            esClient = new CmsTransportClient(ELASTIC_SEARCH_PROPERTIES);
        }
        return esClient.getTransportClient();
    }

    // Returns null when the variable is unset.
    private static String getenv(String variable) {
        return System.getenv(variable);
    }

    // Creates a JdbcTemplate for the given data source; getDbLastSyncEndDate uses it for both
    // replication queries.
    protected JdbcTemplate getJdbcTemplate(DriverManagerDataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }
}
