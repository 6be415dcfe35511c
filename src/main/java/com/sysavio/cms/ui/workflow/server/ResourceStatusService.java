/*
 * Tracks geo-redundancy replication health and keeps a cached list of per-component status records
 * for a portlet. The constructor starts a single-threaded scheduler. Each run checks whether core
 * geo (a marker file whose content is exactly "Y") or CT geo (Elasticsearch sync documents whose
 * id contains "ct") is active, reloads thresholds into the SyncType enum, reads PostgreSQL
 * replication state and Elasticsearch sync documents, and grades each component as level 0 (ok), 1
 * (delayed) or 2 (failed) with a message. recordMap carries each record into the next run so
 * previous status and last successful sync time persist, and getCache hands out the latest list.
 */
package com.sysavio.cms.ui.workflow.server;

import com.ericsson.neptune.es.CmsTransportClient;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletData;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletRecord;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletSettings;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.IndexNotFoundException;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.script.Script;
import org.elasticsearch.search.SearchHit;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Container-managed singleton, so the scheduler, recordMap and cache belong to one instance shared
 * by every caller.
 */
@Singleton(name = "Workflow:service=com.sysavio.cms.ui.workflow.server.IResourceStatusService")
@Local(IResourceStatusService.class)
public class ResourceStatusService implements IResourceStatusService {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ResourceStatusService.class));

    // constant
    private static final String KEY_GEO_REDUNDANCY = "com.sysavio.georedundancy";
    /**
     * Elasticsearch index that holds all sync documents; both the get-by-id lookups and the doc-id
     * searches target it.
     */
    private static final String ES_SYNC_INDEX = "lastsyncindex";
    /**
     * Marker file for core geo; it enables core geo only when its whole content is exactly "Y".
     */
    public static final String GEO_ENABLE = "/opt/sysavio/cms/geo/geoEnabled";

    /**
     * Message keys resolved through the "portlet" bundle; buildErrorMessage switches on these
     * values, so each key must stay distinct.
     */
    private static final String MSG_SYNC_FAILED = "grSyncFailed";
    private static final String MSG_SYNC_NOT_RUNNING = "grSyncNotRunning";
    private static final String MSG_SYNC_TIMEOUT = "grSyncTimeout";
    private static final String MSG_SYNC_DELAYED = "grSyncDelayed";
    private static final String MSG_SYNC_SUCCESS = "grSyncSuccess";
    private static final String MSG_SYNC_NOT_RUNNING_WITH_LAST_RUNTIME = "grSyncNotRunningWithLastRunTime";
    /**
     * Field names read from each Elasticsearch sync document by the ES-backed SyncType constants.
     */
    private static final String STATUS_FIELD_NAME = "status";
    private static final String START_SYNC_DATE = "startSyncDate";
    private static final String END_SYNC_DATE = "endSyncDate";
    private static final String ELASTICSEARCH = "Elasticsearch";
    private static final String DATABASE = "DataBase";
    private static final String DB_URL = "jdbc:postgresql://%s:5432/ttv";
    private static final String DB_DRIVER_CLASS = "org.postgresql.Driver";

    /**
     * These host names also select, in getDbLastSyncEndDate, which replication application name is
     * queried.
     */
    private static final String CMS_DB_DOMAIN = "dbserver";
    private static final String WORKFLOW_DB_DOMAIN = "dbserver-workflow";
    private static final String EPG_DB_DOMAIN = "dbserver-epg";

    /**
     * Read once from the environment at class load; null when the variable is unset.
     */
    private static final String DB_USERNAME = getenv("DB_SU_USER_NAME");
    private static final String DB_PASSWORD = getenv("DB_SU_USER_PASSWORD");
    /**
     * Prefixes completed by appending one of the quoted application names below, giving a full
     * WHERE clause.
     */
    private static final String GET_END_SYNC_TIME_SQL = "select reply_time from pg_stat_replication where application_name=";
    private static final String GET_STATE_SQL = "select state from pg_stat_replication where application_name=";
    /**
     * The quotes are part of the constant so that concatenation yields a SQL string literal.
     */
    private static final String CMS_GEO_APP = "\'cms_geo_walreceiver_cmsdb\'";
    private static final String WORKFLOW_GEO_APP = "\'cms_geo_walreceiver_workflowdb\'";
    private static final String EPG_GEO_APP = "\'cms_geo_walreceiver_epgdb\'";

    /**
     * One thread means runs never overlap, so the per-run mutations of recordMap and SyncType
     * happen one run at a time.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();


    /**
     * Parsed with Boolean.valueOf, so only "true" in any letter case skips the EPG database check;
     * unset or any other value keeps it.
     */
    public static final String ENV_NAME_EPG_DISABLED = "EPG_DISABLED";

    private static LocalizedMessageUtil messages = new LocalizedMessageUtil("portlet");

    /**
     * Created lazily and shared across instances; getTransportClient guards its creation.
     */
    private static CmsTransportClient esClient;

    public static final String ELASTIC_SEARCH_PROPERTIES = "/opt/sysavio/cms/conf/contentMgmt/ElasticSearch.properties";
    /**
     * Because the search matches ids that contain the prefix anywhere, "ct" also matches every
     * "ctkubernetes" and "ctfile" id.
     */
    public static final String ES_DOC_ID_PREFIX_CT_K8S = "ctkubernetes";
    public static final String ES_DOC_ID_PREFIX_CT_FILE = "ctfile";
    public static final String ES_DOC_ID_PREFIX_CT = "ct";
    /**
     * With prefix "ctfile" this becomes doc['_id'][0].indexOf('ctfile') > -1, true for any id
     * containing that text.
     */
    public static final String ES_SCRIPT_SEARCH_BY_DOC_ID = "doc['_id'][0].indexOf('%s') > -1";
    /**
     * Appended to the cluster name taken from a CT document id to build that record's display
     * name.
     */
    public static final String SUFFIX_CT_K8S_DISPLAY_NAME = " - Kubernetes resources";
    public static final String SUFFIX_CT_CONF_FILE_DISPLAY_NAME = " - Configuration File";


    /**
     * Volatile so a list published by the scheduler thread is visible to getCache callers without
     * locking; each run replaces the whole object rather than mutating it.
     */
    private volatile GeoRedundancyPortletData cache;

    /**
     * Starts immediately, then waits 30 seconds after each run finishes. When neither geo mode is
     * on, the run does nothing and the cache keeps its previous value.
     */
    public ResourceStatusService(){
        this.scheduledExecutorService.scheduleWithFixedDelay(()->{
            // isGeoEnable also refreshes coreGeoEnabled and ctGeoEnabled, which the branches below
            // read, so it must run first.
            if (isGeoEnable()) {
                try {
                    // Must precede record building because the thresholds and intervals the
                    // grading compares against are copied into SyncType here.
                    loadSettings();
                    List<GeoRedundancyPortletRecord> records = new ArrayList<>();
                    if (coreGeoEnabled) {
                        getCoreRecord(records);
                    }
                    if (ctGeoEnabled) {
                        getExternalCtRecordSaveInElasticSearch(records);
                    }
                    // Replaced only after every step succeeds; an exception leaves the previous
                    // list in place.
                    cache = new GeoRedundancyPortletData(records);
                } catch (Exception e) {
                    logger.error("Get sync status failed:" + ExceptionUtils.getStackTrace(e));
                }
            }

        },0L,30L, TimeUnit.SECONDS );
    }


    /**
     * Null until a run has completed while geo was enabled.
     */
    @Override
    public GeoRedundancyPortletData getCache(){
        return this.cache;
    }

    /**
     * Interrupts a run in progress and stops future runs when the container destroys the bean.
     */
    @PreDestroy
    private void stopScheduler() {
        scheduledExecutorService.shutdownNow();
    }

    /**
     * Filled by injection; getSettingsService falls back to a JNDI lookup while it is still null.
     */
    @EJB
    private ISettingsService settingsService = null;
    private GeoRedundancyPortletSettings settings = null;

    /**
     * Rebuilds the settings object on every run. If the property map is null, initSyncType is
     * skipped and SyncType keeps its earlier values; on the first run these are zero thresholds
     * and the one-hour default interval. A missing or non-numeric key makes Integer.parseInt
     * throw, which aborts the run in the constructor's catch.
     */
    protected void loadSettings() {
        // load settings from ISettingsService into our settings object
        logger.debug("Loading settings");
        this.settings = new GeoRedundancyPortletSettings();
        settings.setDatabaseUrl(DB_URL);
        settings.setDatabaseDriver(DB_DRIVER_CLASS);
        // Read later by getDatabaseRecords in the same run to decide whether the EPG host is
        // checked.
        epgDisabled = Boolean.valueOf(System.getenv(ENV_NAME_EPG_DISABLED));
        Map<String, String> geoRedundancy = getSettingsService().getProperties(KEY_GEO_REDUNDANCY);
        if (geoRedundancy != null) {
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
            initSyncType();
        }
    }

    /**
     * Converts configured values to milliseconds and writes them into the enum constants, so they
     * are shared across the JVM. Most values are seconds, e.g. warn 60 gives 60,000 ms, but the
     * Elasticsearch and Kubernetes intervals and the Kubernetes thresholds are read as minutes.
     * The three database types share one pair of thresholds and are given no syncInterval.
     */
    void initSyncType() {
        SyncType.CMS_DB.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFail()));
        SyncType.CMS_DB.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarn()));
        SyncType.WF_DB.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFail()));
        SyncType.WF_DB.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarn()));
        SyncType.EPG_DB.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFail()));
        SyncType.EPG_DB.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarn()));
        SyncType.APP_CONF.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnApp()));
        SyncType.APP_CONF.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailApp()));
        SyncType.APP_CONF.syncInterval = (TimeUnit.SECONDS.toMillis(settings.getGeoSyncInterval()));
        SyncType.TITLE.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnEs()));
        SyncType.TITLE.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailEs()));
        // Minutes here: an interval of 10 becomes 600,000 ms.
        SyncType.TITLE.syncInterval = (TimeUnit.MINUTES.toMillis(settings.getGeoEsSyncInterval()));
        SyncType.WORK_ORDER.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnEs()));
        SyncType.WORK_ORDER.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailEs()));
        SyncType.WORK_ORDER.syncInterval = (TimeUnit.MINUTES.toMillis(settings.getGeoEsSyncInterval()));
        SyncType.HISTORY.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnEs()));
        SyncType.HISTORY.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailEs()));
        SyncType.HISTORY.syncInterval = (TimeUnit.MINUTES.toMillis(settings.getGeoHistoryWorkOrderSyncInterval()));
        // Converted as minutes despite the getter names, so a warn value of 30 becomes 1,800,000
        // ms.
        SyncType.KUBERNETES_RES.thresholdWarn = (TimeUnit.MINUTES.toMillis(settings.getThresholdSecondsWarnKb()));
        SyncType.KUBERNETES_RES.thresholdFail = (TimeUnit.MINUTES.toMillis(settings.getThresholdSecondsFailKb()));
        SyncType.KUBERNETES_RES.syncInterval = (TimeUnit.MINUTES.toMillis(settings.getGeoKubernetesSyncInterval()));
        SyncType.RABBITMQ.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnMq()));
        SyncType.RABBITMQ.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailMq()));
        SyncType.RABBITMQ.syncInterval = (TimeUnit.SECONDS.toMillis(settings.getGeoSyncInterval()));

        // The CT types reuse the core Kubernetes and application settings.
        SyncType.CT_KUBERNETES_RES.thresholdWarn = (TimeUnit.MINUTES.toMillis(settings.getThresholdSecondsWarnKb()));
        SyncType.CT_KUBERNETES_RES.thresholdFail = (TimeUnit.MINUTES.toMillis(settings.getThresholdSecondsFailKb()));
        SyncType.CT_KUBERNETES_RES.syncInterval = (TimeUnit.MINUTES.toMillis(settings.getGeoKubernetesSyncInterval()));

        SyncType.CT_APP_CONF.thresholdWarn = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsWarnApp()));
        SyncType.CT_APP_CONF.thresholdFail = (TimeUnit.SECONDS.toMillis(settings.getThresholdSecondsFailApp()));
        SyncType.CT_APP_CONF.syncInterval = (TimeUnit.SECONDS.toMillis(settings.getGeoSyncInterval()));
    }

    /**
     * Builds a new DriverManagerDataSource for each call. It returns the last reply time only when
     * replication for that host is streaming; an unknown host, any other state, or any error gives
     * null, which getDatabaseRecords shows as not running.
     */
    protected Date getDbLastSyncEndDate(String ip) {
        String dbUrl = settings.getDatabaseUrl();
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        dataSource.setDriverClassName(settings.getDatabaseDriver());
        dataSource.setUrl(String.format(dbUrl, ip));
        dataSource.setUsername(DB_USERNAME);
        dataSource.setPassword(DB_PASSWORD);

        String getEndSyncTimeSql;
        String getStateSql;
        // The host name picks the replication application; an unrecognized host returns before any
        // connection is attempted.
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
            default:
                return null;
        }

        try {
            // Goes through the protected factory method, which subclasses can override to supply a
            // different template.
            JdbcTemplate jdbcTemplate = getJdbcTemplate(dataSource);
            String state = jdbcTemplate.queryForObject(getStateSql, String.class);
            // A null state or any state other than "streaming" means no replica is connected for
            // that application.
            if (!"streaming".equals(state)) {
                //no slave database or geo sync has down
                return null;
            }
            Date lastSyncEndDate = jdbcTemplate.queryForObject(getEndSyncTimeSql, Date.class);
            return lastSyncEndDate;
        } catch (DataAccessException e) {
            logger.warn("Could not get the " + ip + " geo sync status. error: " + e.getMessage());
            return null;
        } catch (Exception e) {
            logger.error("Fail to get " + ip + " geo status", e);
            return null;
        }
    }

    /**
     * Written by isGeoEnable at the start of each run and read later in that same run.
     */
    private boolean coreGeoEnabled = false;
    private boolean ctGeoEnabled = false;

    /**
     * Both checks are evaluated before the OR, so both flags are refreshed on every call.
     */
    public boolean isGeoEnable() {
        coreGeoEnabled = isCoreGeoEnable();
        ctGeoEnabled = isCtGeoEnabled();
        return coreGeoEnabled || ctGeoEnabled;
    }

    /**
     * if GEO enabled and external CT sync data received, this method will return true;
     * if GEO enabled but no sync data received, will return false;
     * when exception occurs and cannot check whether the external CT has sync data, will return false;
     * e.g. ES service fails, no connection...
     */
    private boolean isCtGeoEnabled() {
        try {
            // Any hit counts, including CT Kubernetes or file documents, because the search
            // matches ids containing "ct".
            return getAllDocIdInElasticSearchWithPrefix(ES_DOC_ID_PREFIX_CT).length > 0;
        } catch (IndexNotFoundException e) {
            logger.warn("no such index [" + ES_SYNC_INDEX + "], maybe ct Geo is not enable, or initial sync data hasn't received yet");
            return false;
        } catch (Exception e) {
            logger.error("Fail to get external CT sync record.", e);
            return false;
        }
    }

    /**
     * A missing file or a read error gives false. The content is read as UTF-8 and compared with
     * "Y" exactly, so surrounding whitespace or a trailing newline also gives false.
     */
    public boolean isCoreGeoEnable() {
        boolean geoEnable = false;
        File file = new File(GEO_ENABLE);
        if (!file.exists()) {
            logger.warn("Geo file (" + GEO_ENABLE + ") doesn't exist.");
            return geoEnable;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            if ("Y".equals(IOUtils.toString(inputStream, StandardCharsets.UTF_8.displayName()))) {
                geoEnable = true;
            }
        } catch (IOException e) {
            logger.warn("Could not read Geo file (" + GEO_ENABLE + "). " + e.getMessage(), e);
        }
        return geoEnable;
    }

    /**
     * Returns null when the document is missing or has an empty source. Otherwise each field
     * becomes null independently if it is absent, unparseable or, for status, not one of the two
     * accepted values, and setRecordReplicationStatus handles each null.
     */
    protected SyncStatus getGeoSyncStatus(SyncType syncType) {
        Map<String, Object> doc = getDocFromEs(syncType.esDocId);
        if (doc == null || doc.isEmpty()) {
            logger.error(String.format("The geo sync data for %s is not exist in es", syncType.displayName));
            return null;
        }
        Date startSyncDate = doc.get(syncType.startSyncDateFieldName) == null ? null : parseDate(doc.get(syncType.startSyncDateFieldName).toString());
        Date endSyncDate = doc.get(syncType.endSyncDateFieldName) == null ? null : parseDate(doc.get(syncType.endSyncDateFieldName).toString());
        String status = doc.get(syncType.statusFieldName) == null ? null : checkStatus(doc.get(syncType.statusFieldName).toString());
        return new SyncStatus(startSyncDate, endSyncDate, status);
    }

    /**
     * Accepts only the pattern yyyy-MM-dd HH:mm:ss; a blank string or any other layout yields
     * null, with an error logged for the latter.
     */
    private Date parseDate(String string) {
        if (StringUtils.isNotBlank(string)) {
            try {
                return GlobalDateFormatUtil.fromLocalDateTime(GlobalDateFormatUtil.parseDateTime(string, "yyyy-MM-dd HH:mm:ss"));
            } catch (DateTimeParseException e) {
                logger.error(string + " is not a format(" + "yyyy-MM-dd HH:mm:ss" + ") date string");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Exact, case-sensitive match; any other value becomes null, so the resulting SyncStatus is
     * neither failed nor success.
     */
    private String checkStatus(String status) {
        if (!"Succeed".equals(status) && !"Failed".equals(status)) {
            logger.debug(String.format("%s is not a valid status", status));
            return null;
        }
        return status;
    }

    /**
     * Reads the document by id with the "_doc" type and waits up to the client's configured read
     * timeout. A timeout or connection failure throws and ends the whole run. The static esClient
     * is already set here because getTransportClient creates it.
     */
    protected Map<String, Object> getDocFromEs(String docId) {
        TransportClient transportClient = getTransportClient();
        GetRequestBuilder requestBuilder = transportClient.prepareGet(ES_SYNC_INDEX, "_doc", docId);
        GetResponse response = requestBuilder.execute().actionGet(esClient.getSettings().getReadTimeoutMs());
        Map<String, Object> source = response.getSourceAsMap();
        logger.debug(String.format("search the document with id is %s from ES, and the result is %s", docId, source));
        return source;
    }

    /**
     * Appends database records first and then the Elasticsearch-backed ones, which fixes their
     * display order.
     */
    public void getCoreRecord(List<GeoRedundancyPortletRecord> records){
        records.addAll(getDatabaseRecords());
        records.addAll(getCoreRecordsSaveInElasticSearch());
    }

    /**
     * Builds one record per core sync type, in this fixed order, whether or not its document
     * exists.
     */
    public List<GeoRedundancyPortletRecord> getCoreRecordsSaveInElasticSearch() {
        List<GeoRedundancyPortletRecord> records = new ArrayList<>();
        // get ES sync info
        getRecordSaveInElasticSearch(records, SyncType.TITLE);
        getRecordSaveInElasticSearch(records, SyncType.WORK_ORDER);
        getRecordSaveInElasticSearch(records, SyncType.HISTORY);

        //get geo app config sync data
        getRecordSaveInElasticSearch(records, SyncType.APP_CONF);

        //get geo rabbitMQ sync data
        getRecordSaveInElasticSearch(records, SyncType.RABBITMQ);

        //get geo kubernetes data
        getRecordSaveInElasticSearch(records, SyncType.KUBERNETES_RES);
        return records;
    }

    /**
     * One record is built per matching document id. The single CT enum constant is re-pointed to
     * each id in turn, so each record takes its display name before the next id overwrites it.
     */
    protected void getExternalCtRecordSaveInElasticSearch(List<GeoRedundancyPortletRecord> records) {
        //get external ct geo kubernetes data
        List<String> extCtK8sDocIdList = buildElasticSearchDocIdList(ES_DOC_ID_PREFIX_CT_K8S);
        extCtK8sDocIdList.forEach(docId -> getRecordSaveInElasticSearchByClusterName(records, SyncType.CT_KUBERNETES_RES, docId));

        List<String> extCtFileDocIdList = buildElasticSearchDocIdList(ES_DOC_ID_PREFIX_CT_FILE);
        extCtFileDocIdList.forEach(docId -> getRecordSaveInElasticSearchByClusterName(records, SyncType.CT_APP_CONF, docId));
    }


    /**
     * Returns an empty list when nothing matches; a missing index throws IndexNotFoundException to
     * the caller.
     */
    protected List<String> buildElasticSearchDocIdList(String docIdPrefix) {
        List<String> docIdList = new ArrayList<>();
        SearchHit[] results = getAllDocIdInElasticSearchWithPrefix(docIdPrefix);
        if (results.length > 0) {
            for (SearchHit hit : results) {
                logger.info("SearchHit docId : " + hit.getId());
                docIdList.add(hit.getId());
            }
        }
        return docIdList;
    }

    /**
     * The first page starts at 0 and each later page starts at the number of hits collected so
     * far. With Elasticsearch's default page size of 10 and 25 matches, the requests start at 0,
     * 10, 20 and 25, and the fourth, empty page ends the loop.
     */
    protected SearchHit[] getAllDocIdInElasticSearchWithPrefix(String docIdPrefix) {
        TransportClient transportClient = getTransportClient();
        Map<String, Object> params = new HashMap<>(16);
        Script script = new Script(Script.DEFAULT_SCRIPT_TYPE, "painless", String.format(ES_SCRIPT_SEARCH_BY_DOC_ID, docIdPrefix), params);
        // Pages of the default size are fetched until one comes back empty. A
        // missing index surfaces here as IndexNotFoundException.
        List<SearchHit> hits = new ArrayList<>();
        SearchHit[] page;
        do {
            SearchResponse response = transportClient.prepareSearch(ES_SYNC_INDEX)
                    .setSearchType(SearchType.DFS_QUERY_THEN_FETCH)
                    .setQuery(QueryBuilders.scriptQuery(script))
                    .setFrom(hits.size())
                    .get();
            page = response.getHits().getHits();
            hits.addAll(Arrays.asList(page));
        } while (page.length > 0);
        SearchHit[] results = hits.toArray(new SearchHit[0]);
        logger.info("search cluster name prefix " + docIdPrefix + " from ES, results count: " + results.length);
        return results;
    }

    /**
     * A null status, meaning no document, gives a level 2 not-running record; otherwise the status
     * is graded from the document's dates and status.
     */
    private void getRecordSaveInElasticSearch(List<GeoRedundancyPortletRecord> records, final SyncType syncType) {
        GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
        record.setRecordName(syncType.displayName);
        record.setPreDateTimeFormat(GlobalDateFormatUtil.getDateTimeFormat());
        SyncStatus syncStatus = getGeoSyncStatus(syncType);
        if (syncStatus != null) {
            setRecordReplicationStatus(record, syncStatus, syncType);
        } else {
            record.setMessageKey(MSG_SYNC_NOT_RUNNING);
            record.setReplicationStatusLevel(2);
        }
        // Must run before the recordMap update below, because the message lookup reads the
        // previous run's record under the same name.
        record.setMessage(getDisplayMessageInGeoPortlet(record, syncType));
        records.add(record);
        recordMap.put(record.getRecordName(), record);
    }

    /**
     * The cluster name is everything after the first '-', e.g. "ctkubernetes-east" gives "east"
     * and the display name "east - Kubernetes resources". An id without '-' gives indexOf -1, so
     * the whole id is used.
     */
    private void getRecordSaveInElasticSearchByClusterName(List<GeoRedundancyPortletRecord> records, SyncType syncType, String docId) {
        String clusterName = docId.substring(docId.indexOf('-') + 1);
        switch (syncType) {
            case CT_KUBERNETES_RES:
                syncType.setDisplayName(clusterName + SUFFIX_CT_K8S_DISPLAY_NAME);
                break;
            case CT_APP_CONF:
                syncType.setDisplayName(clusterName + SUFFIX_CT_CONF_FILE_DISPLAY_NAME);
                break;
            default:
                break;
        }
        syncType.setEsDocId(docId);
        getRecordSaveInElasticSearch(records, syncType);
    }

    /**
     * Keeps the latest record under each display name across runs, so the next run can carry over
     * the previous status, message and last successful sync time. Names that stop appearing stay
     * in the map.
     */
    private HashMap<String,GeoRedundancyPortletRecord> recordMap = new HashMap<>();
    private boolean epgDisabled = false;
    /**
     * Any host other than the first two maps to the EPG type.
     */
    protected List<GeoRedundancyPortletRecord> getDatabaseRecords() {
        List<GeoRedundancyPortletRecord> records = new ArrayList<>();
        ArrayList<String> dbNodes = new ArrayList<>();
        dbNodes.add(CMS_DB_DOMAIN);
        dbNodes.add(WORKFLOW_DB_DOMAIN);
        if (!epgDisabled) {
            dbNodes.add(EPG_DB_DOMAIN);
        }
        for (String dbDomain : dbNodes) {
            SyncType syncType;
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
            // Looked up before this host's record replaces it in recordMap below.
            GeoRedundancyPortletRecord preRecord = recordMap.get(record.getRecordName());
            if (lastSyncEndDate == null) {
                record.setReplicationStatusLevel(2);
                // Sets the message text directly, with no message key, unlike the Elasticsearch
                // records.
                record.setMessage(messages.getMessageValue(MSG_SYNC_NOT_RUNNING));
            } else {
                record.setPreDateTimeFormat(GlobalDateFormatUtil.getDateTimeFormat());
                setDBRecordReplicationStatus(record, lastSyncEndDate, preRecord, syncType);
            }
            recordMap.put(record.getRecordName(), record);
            records.add(record);
        }
        return records;
    }

    /**
     * The previous record's last successful sync is reparsed with that record's stored format and
     * reformatted in the current one. Lag is then now minus the reply time, using strict
     * greater-than. With fail 300 s and warn 60 s, a lag of 400,000 ms fails, 90,000 ms is
     * delayed, and 30,000 ms is level 0 with the reply time as the new last successful sync.
     */
    private void setDBRecordReplicationStatus(GeoRedundancyPortletRecord record, Date endSyncDate, GeoRedundancyPortletRecord pre, SyncType syncType) {
        if(pre != null) {
            String lastSuccessSyncTime = pre.getLastSuccessfulSync();
            if(lastSuccessSyncTime != null){
                record.setLastSuccessfulSync(GlobalDateFormatUtil.formatDateTime(GlobalDateFormatUtil.parseDateTime(lastSuccessSyncTime, pre.getPreDateTimeFormat())));
            }else{
                record.setLastSuccessfulSync(null);
            }
        }
        long lagMilliseconds = System.currentTimeMillis() - endSyncDate.getTime();
        if (lagMilliseconds > syncType.thresholdFail) {
            record.setReplicationStatusLevel(2);
            record.setSyncFailureTime(GlobalDateFormatUtil.formatDateTime(endSyncDate));
            // The message arguments are the type label and the threshold in whole seconds, e.g.
            // 300,000 ms becomes 300.
            record.setMessage(messages.getMessageValue(MSG_SYNC_TIMEOUT, new Object[]{syncType.getTypeString(), syncType.thresholdFail / 1000L}));
            logger.error(String.format("Replication status for %s is Failed. ", syncType.displayName));
        } else if (lagMilliseconds > syncType.thresholdWarn) {
            record.setReplicationStatusLevel(1);
            record.setMessage(messages.getMessageValue(MSG_SYNC_DELAYED, new Object[]{syncType.getTypeString(), syncType.thresholdWarn / 1000L}));
            logger.warn(String.format("Replication status for %s is Delayed. ", syncType.displayName));
        } else {
            record.setMessage(messages.getMessageValue(MSG_SYNC_SUCCESS));
            record.setReplicationStatusLevel(0);
            record.setLastSuccessfulSync(GlobalDateFormatUtil.formatDateTime(endSyncDate));
        }
    }

    /**
     * Carries over the previous last successful sync, then grades the document. A missing start is
     * not running. A start in the future or a failed status is a failure. A finished sync older
     * than syncInterval is treated as stopped. Otherwise the running time since start, or the
     * duration from start to end, is compared with the thresholds.
     */
    private void setRecordReplicationStatus(GeoRedundancyPortletRecord record, SyncStatus syncStatus, SyncType syncType) {
        int preStatus;
        GeoRedundancyPortletRecord preRecord = recordMap.get(record.getRecordName());
        if(preRecord != null){
            preStatus = preRecord.getReplicationStatusLevel();
            String lastSuccessSyncTime = preRecord.getLastSuccessfulSync();
            if(lastSuccessSyncTime != null){
                record.setLastSuccessfulSync(GlobalDateFormatUtil.formatDateTime(GlobalDateFormatUtil.parseDateTime(lastSuccessSyncTime, preRecord.getPreDateTimeFormat())));
            }else{
                record.setLastSuccessfulSync(null);
            }
        }else{
            preStatus = 0;
            record.setLastSuccessfulSync(null);
        }

        // A sync time of zero leaves the failure time unset, so the not-running message without a
        // last run time is chosen.
        if (syncStatus.startSyncDate == null) {
            setRecordStatus(2, record, 0L);
            record.setMessageKey(MSG_SYNC_NOT_RUNNING);
            logger.error(String.format("%s sync failed: startSyncDate is null",syncType.displayName));
        } else if (syncStatus.startSyncDate.getTime() >= System.currentTimeMillis()) {
            setRecordStatus(2, record, syncStatus.startSyncDate.getTime());
            record.setMessageKey(MSG_SYNC_FAILED);
            logger.error(String.format("%s sync failed: startSyncDate[%s] is future time", syncType.displayName, syncStatus.startSyncDate));
        } else if (syncStatus.isFailed()) {
            // The failure time is the end date when present, else the start date.
            setRecordStatus(2, record, syncStatus.endSyncDate == null ? syncStatus.startSyncDate.getTime() : syncStatus.endSyncDate.getTime());
            record.setMessageKey(MSG_SYNC_FAILED);
            logger.error(String.format("%s sync failed: status is failed", syncType.displayName));
        } else {
            long interval;
            long syncTime;
            // No end date means the sync is still running, so the elapsed time since start is what
            // gets graded.
            if (syncStatus.endSyncDate == null) {//Running
                interval = System.currentTimeMillis() - syncStatus.startSyncDate.getTime();
                syncTime = syncStatus.startSyncDate.getTime();
            } else if (syncStatus.endSyncDate.getTime() >= System.currentTimeMillis()) {//future time
                setRecordStatus(2, record, syncStatus.endSyncDate.getTime());
                record.setMessageKey(MSG_SYNC_FAILED);
                logger.error(String.format("%s sync failed: endSyncDate[%s] is future time", syncType.displayName, syncStatus.endSyncDate));
                return;
            } else if (System.currentTimeMillis() - syncStatus.endSyncDate.getTime() > syncType.syncInterval) {//stop
                setRecordStatus(2, record, syncStatus.endSyncDate.getTime());
                record.setMessageKey(MSG_SYNC_NOT_RUNNING);
                logger.error(String.format("%s sync failed: currentTime - endSyncDate(%s) > interval(%ds)", syncType.displayName, syncStatus.endSyncDate, syncType.syncInterval / 1000L));
                return;
            } else {//succeed
                // For a finished sync, the duration is graded, not its age.
                interval = syncStatus.endSyncDate.getTime() - syncStatus.startSyncDate.getTime();
                syncTime = syncStatus.endSyncDate.getTime();
            }

            // Only a finished sync can reach this: its end date falls before its start date.
            if (interval < 0L) {
                setRecordStatus(2, record, syncTime);
                record.setMessageKey(MSG_SYNC_FAILED);
                logger.error(String.format("%s sync failed: endSyncDate(%s) less than startSyncDate(%s)", syncType.displayName, syncStatus.endSyncDate, syncStatus.startSyncDate));
            } else if (interval > syncType.thresholdFail) {
                setRecordStatus(2, record, syncTime);
                record.setMessageKey(MSG_SYNC_TIMEOUT);
                logger.error(String.format("%s sync failed: endSyncDate(%s) - startSyncDate(%s) > thresholdFail(%ds)", syncType.displayName, syncStatus.endSyncDate, syncStatus.startSyncDate, syncType.thresholdFail / 1000L));
            } else if (interval > syncType.thresholdWarn) {
                // A delay records neither a failure time nor a new last successful sync.
                setRecordStatus(1, record, 0L);
                record.setMessageKey(MSG_SYNC_DELAYED);
                logger.warn(String.format("%s sync delay: endSyncDate(%s) - startSyncDate(%s) > thresholdWarn(%ds)", syncType.displayName, syncStatus.endSyncDate, syncStatus.startSyncDate, syncType.thresholdWarn / 1000L));
            } else {
                // A running sync within thresholds keeps the previous level. A null message key
                // makes getDisplayMessageInGeoPortlet reuse the previous message; with no previous
                // record, preStatus is 0 and the success key is used.
                if(syncStatus.endSyncDate==null) {
                    setRecordStatus(preStatus, record, 0L);
                    record.setMessageKey(preRecord==null?MSG_SYNC_SUCCESS:null);
                    logger.warn(String.format("%s sync is running: %s", syncType.displayName, preRecord==null?
                            "no previous record display success" : "display previous status " + preRecord.getReplicationStatus()));
                } else if(syncStatus.isSuccess()) {
                    setRecordStatus(0, record, syncStatus.endSyncDate.getTime());
                    record.setMessageKey(MSG_SYNC_SUCCESS);
                } else {
                    setRecordStatus(2, record, syncStatus.endSyncDate.getTime());
                    record.setMessageKey(MSG_SYNC_FAILED);
                    logger.error(String.format("%s sync failed: status is [%s]", syncType.displayName, syncStatus.status));
                }
            }
        }
    }

    // status levels: 2 = failed, 1 = delayed, otherwise success
    private void setRecordStatus(int statusLevel, GeoRedundancyPortletRecord record, long syncTime) {
        // A sync time of 0 means no timestamp. Level 2 records a failure time, level 0 records a
        // last successful sync, and any level other than 1 or 2 is treated as 0.
        if (statusLevel == 2) {
            record.setReplicationStatusLevel(2);
            if (syncTime > 0L) {
                record.setSyncFailureTime(GlobalDateFormatUtil.formatDateTime(new Date(syncTime)));
            }
        } else if (statusLevel == 1) {
            record.setReplicationStatusLevel(1);
        } else {
            record.setReplicationStatusLevel(0);
            if(syncTime > 0L) {
                record.setLastSuccessfulSync(GlobalDateFormatUtil.formatDateTime(new Date(syncTime)));
            }
        }
    }

    /**
     * Used when injection left the field null; the looked-up instance is kept for later calls.
     */
    private ISettingsService getSettingsService() {
        if (this.settingsService == null) {
            this.settingsService = InjectionUtil.injectInstance(
                    "cms/SettingsService/local", ISettingsService.class);
        }
        return this.settingsService;
    }

    /**
     * Returns an empty string for a null record. A null message key reuses the previous run's
     * message, or the success text when there is none, which depends on recordMap not yet holding
     * this record.
     */
    private String getDisplayMessageInGeoPortlet(GeoRedundancyPortletRecord geoPortletRecord, SyncType syncType) {
        StringBuilder message = new StringBuilder();
        if (geoPortletRecord != null) {
            GeoRedundancyPortletRecord preRecord = recordMap.get(geoPortletRecord.getRecordName());
            final boolean runningAndNotTimeOut = geoPortletRecord.getMessageKey() == null;
            if (runningAndNotTimeOut) {
                message.append(preRecord==null? messages.getMessageValue(MSG_SYNC_SUCCESS) : preRecord.getMessage());
            } else {
                message.append(buildErrorMessage(geoPortletRecord, syncType));
            }
        }
        return message.toString();
    }

    /**
     * Callers pass only records with a non-null key, which the switch needs because switching on a
     * null String throws NullPointerException. Every message except success ends with a newline,
     * and an unknown key gives an empty string.
     */
    private String buildErrorMessage(GeoRedundancyPortletRecord geoPortletRecord, SyncType syncType) {
        StringBuilder formatMessage = new StringBuilder();
        String recordName = geoPortletRecord.getRecordName();
        switch (geoPortletRecord.getMessageKey()) {
            case MSG_SYNC_NOT_RUNNING:
                // Without a recorded failure time, the variant without the last run time is used.
                if (geoPortletRecord.getSyncFailureTime() == null) {
                    formatMessage.append(messages.getMessageValue(MSG_SYNC_NOT_RUNNING, new Object[]{geoPortletRecord.getRecordName()}) + "\n");
                } else {
                    formatMessage.append(messages.getMessageValue(MSG_SYNC_NOT_RUNNING_WITH_LAST_RUNTIME, new Object[]{geoPortletRecord.getSyncFailureTime(), geoPortletRecord.getRecordName()}) + "\n");
                }
                break;
            case MSG_SYNC_TIMEOUT:
                // Thresholds are shown in whole seconds, e.g. 300,000 ms shows as 300.
                formatMessage.append(messages.getMessageValue(MSG_SYNC_TIMEOUT, new Object[]{syncType.getTypeString(), syncType.thresholdFail / 1000L, recordName}) + "\n");
                break;
            case MSG_SYNC_DELAYED:
                formatMessage.append(messages.getMessageValue(MSG_SYNC_DELAYED, new Object[]{syncType.getTypeString(), syncType.thresholdWarn / 1000L, recordName}) + "\n");
                break;
            case MSG_SYNC_FAILED:
                formatMessage.append(messages.getMessageValue(MSG_SYNC_FAILED, new Object[]{recordName}) + "\n");
                break;
            case MSG_SYNC_SUCCESS://if the replication is running and no problem
                formatMessage.append(messages.getMessageValue(MSG_SYNC_SUCCESS));
                break;
            default:
                break;
        }
        return formatMessage.toString();
    }

    /**
     * Each constant holds a display name, an Elasticsearch document id, the field names in that
     * document and a type label used in messages. Thresholds and sync intervals are mutable and
     * set by initSyncType. The two CT constants also have their name and document id overwritten
     * per record. Database constants have null Elasticsearch fields because they are read through
     * SQL instead.
     */
    enum SyncType {
        TITLE("Elasticsearch (Content)", "title", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Elasticsearch"),
        WORK_ORDER("Elasticsearch (Work Orders)","workorder", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Elasticsearch"),
        HISTORY("Elasticsearch (Work Order History)", "wohistory", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Elasticsearch"),
        APP_CONF("Application - Configuration File", "file", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Application"),
        RABBITMQ("Application - RabbitMQ data", "rabbitmq", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "RabbitMQ"),
        KUBERNETES_RES("Application - Kubernetes resources", "kubernetes", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Kubernetes"),
        /**
         * Placeholders whose display name is only the suffix and whose document id is empty until
         * getRecordSaveInElasticSearchByClusterName sets both.
         */
        CT_KUBERNETES_RES(SUFFIX_CT_K8S_DISPLAY_NAME, "", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Kubernetes"),
        CT_APP_CONF(SUFFIX_CT_CONF_FILE_DISPLAY_NAME, "", START_SYNC_DATE, END_SYNC_DATE, STATUS_FIELD_NAME, "Application"),
        CMS_DB("Database (metadata-manager)", null, null, null, null, DATABASE),
        WF_DB("Database (workflow)", null, null, null, null, DATABASE),
        EPG_DB("Database (epg)", null, null, null, null, DATABASE);

        private String displayName;
        private final String startSyncDateFieldName;
        private final String endSyncDateFieldName;
        private final String statusFieldName;
        private long thresholdFail;
        private long thresholdWarn;
        /**
         * One hour, 3,600,000 ms, until initSyncType sets it; the database types keep this value.
         */
        private long syncInterval = TimeUnit.HOURS.toMillis(1);
        private final String typeString;

        /**
         * Not final because the CT constants get a new id for every matching document.
         */
        private String esDocId;

        SyncType(String displayName, String esDocId, String startSyncDateFieldName, String endSyncDateFieldName, String statusFieldName, String typeString) {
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

        /**
         * Private, yet callable from the enclosing service because Java allows access to private
         * members of nested types.
         */
        private void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        private void setEsDocId(String esDocId) {
            this.esDocId = esDocId;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Holds the parsed values of one sync document; any field may be null, and a null status is
     * neither failed nor success.
     */
    static class SyncStatus {
        Date startSyncDate;
        Date endSyncDate;
        String status;

        public SyncStatus(Date startSyncDate, Date endSyncDate, String status) {
            this.startSyncDate = startSyncDate;
            this.endSyncDate = endSyncDate;
            this.status = status;
        }

        public boolean isFailed() {
            return "Failed".equals(status);
        }

        public boolean isSuccess() {
            return "Succeed".equals(status);
        }
    }

    /**
     * Creates the shared client from the properties file on first use and reuses it. The method is
     * synchronized, so concurrent first calls create only one.
     */
    private static synchronized TransportClient getTransportClient() {
        if (esClient == null) {
            esClient = new CmsTransportClient(ELASTIC_SEARCH_PROPERTIES);
        }
        return esClient.getTransportClient();
    }

    /**
     * Returns null when the variable is not set.
     */
    private static String getenv(String variable) {
        return System.getenv(variable);
    }

    /**
     * Wraps the given data source in a new template on every call; protected so it can be
     * overridden.
     */
    protected JdbcTemplate getJdbcTemplate(DriverManagerDataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }
}
