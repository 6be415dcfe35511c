/*
 * Builds a replication status snapshot for a two-site deployment and keeps it in a volatile cache
 * that a background thread rebuilds every 30 seconds. Each cycle reads geo.conf, loads thresholds
 * and hosts from the settings service, and fills in database credentials from the server's
 * datasource configuration. getData then collects Database records from each edb host's recovery
 * state and lag, two Elasticsearch records from sync timestamps stored in an index, and an
 * Application record. Each record is graded Successful, Delayed or Failed (levels 0, 1, 2) by
 * comparing its lag with warn and fail thresholds given in seconds. nodeMap keeps the last record
 * per node name, so Database and Elasticsearch warnings are logged only when a node's level
 * changes.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletData;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletRecord;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletSettings;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Singleton(name = "Workflow"+":service=com.sysavio.cms.ui.workflow.server.IResourceStatusService") 
@Local(IResourceStatusService.class) 

public class ResourceStatusService implements IResourceStatusService {
	
	//Logger
    private final static Logger logger = Logger.getLogger(ResourceStatusService.class);
    
    /**
     * The refresh thread replaces this injected reference with a lookup on every cycle, before
     * loadSettings reads from it.
     */
    @EJB private ISettingsService settingsService = null; 
    
    /**
     * Replaced by a new object on each loadSettings call; it stays null until the first cycle
     * runs.
     */
    private GeoRedundancyPortletSettings settings = null;
    
    /**
     * Shared pattern in the default time zone, used to parse Elasticsearch sync dates and to
     * format the history timestamp into the same text form.
     */
    private SimpleDateFormat sdf;
    
    /**
     * Volatile so that a snapshot assigned by the refresh thread becomes visible to getCache
     * callers without locking.
     */
    private volatile GeoRedundancyPortletData cache;
    
    /**
     * Reloaded from geo.conf each cycle; PRIMARY_DOMAIN and SECONDARY_DOMAIN choose the database
     * hosts, and SECONDARY_DOMAIN also chooses the Elasticsearch host.
     */
    private Properties geoProps;
    
    /**
     * Keyed by node name, such as "Database (edb1.<domain>)", and holds the previous cycle's
     * record so that a status change can be detected.
     */
    private HashMap<String, GeoRedundancyPortletRecord> nodeMap = null;
    
 	/**
 	 * Returns a single boolean column named pg_is_in_recovery, which is true on a standby and
 	 * false on a primary.
 	 */
 	private String pgRecoveryQuery;
    
    /**
     * The thread refreshes the cache every 30 seconds and runs until the bean is destroyed. The
     * first refresh starts only after the first sleep, and no refresh happens while geo.conf is
     * missing.
     */
    public ResourceStatusService(){
    	nodeMap = new HashMap<>();
    	pgRecoveryQuery = "select pg_is_in_recovery();";
    	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		Thread thread = new Thread(){
            public void run(){
            	while(true){
	    			//Sleep for 30 seconds
	    			try{
	    				// An interrupt during the sleep ends the thread, which is how stopRefresh
	    				// stops it. An interrupt that lands during a refresh leaves the flag set,
	    				// so the next sleep throws at once and the loop still ends.
	    				Thread.sleep(30000);
	    			}catch(InterruptedException e){
	    				return;
	    			}
	    			// Rereading on every cycle means edits to geo.conf apply without a restart; a
	    			// null result skips the cycle and leaves the previous cache in place.
	    			geoProps = readGCProperties();
	    			if (geoProps!=null){
	    				settingsService = (ISettingsService) InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
	    				try{
	    					// loadSettings must run first because getData reads thresholds, hosts
	    					// and credentials from settings. Any exception, such as a missing
	    					// threshold key, is logged and keeps the old cache.
	    					loadSettings();
	    					cache=getData();
	    				}catch(Exception e){
	    					logger.warn(e);
	    				}
	    			}
            	}	
            }
        };
        thread.start();	
        // refreshThread has no initializer, so this assignment in the constructor body is the
        // value that stopRefresh later uses.
        refreshThread = thread;
    }

    private Thread refreshThread;

    @PreDestroy
    private void stopRefresh(){
    	// Interrupting does not join the thread, so a refresh already in progress can still finish
    	// after this returns.
    	refreshThread.interrupt();
    }

	@Override
	public GeoRedundancyPortletData getCache() {
		// Returns the last complete snapshot, which is null until a refresh succeeds or setCache
		// is called.
		return cache;
	}

	public void setCache(GeoRedundancyPortletData cache) {
		this.cache = cache;
	}

    /**
     * Requires settings to be non-null; it is called from loadSettings right after settings is
     * created. It reads standalone.xml from jboss.server.config.dir, and any parse error is logged
     * at debug level and falls through to the defaults branch.
     */
    public void setDatabaseUserPass(){
    	Properties props = new Properties();
    	String jbossConfigHome = System.getProperty("jboss.server.config.dir");
		File file = new File(jbossConfigHome+"/standalone.xml");
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(file);		    
			NodeList nList = doc.getElementsByTagName("datasource");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					for (int i = 0; i < nNode.getAttributes().getLength(); i++) {
						// Matches on the value of any attribute, not a particular attribute name.
						// The break leaves only the attribute loop, so a later matching datasource
						// overwrites the properties.
						if (nNode.getAttributes().item(i).getNodeValue().equals("java:/neptune/datasource")){
							Element eElement = (Element) nNode;
							// Takes the first child element of each name; a missing child throws a
							// NullPointerException, which the catch below turns into the defaults
							// branch.
							props.put("connection-url",eElement.getElementsByTagName("connection-url").item(0).getTextContent());
							props.put("user-name", eElement.getElementsByTagName("user-name").item(0).getTextContent());
							props.put("password", eElement.getElementsByTagName("password").item(0).getTextContent());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.debug(e);
		}	
		
		if (props.getProperty("user-name")!=null && props.getProperty("password")!=null && props.getProperty("connection-url")!=null){
			settings.setDatabaseUser(props.getProperty("user-name"));
			settings.setDatabasePass(props.getProperty("password"));
			String connStr = props.getProperty("connection-url");
			String dbName = connStr.split("//")[1].split("/")[1];
			String port = connStr.split("//")[1].split(":")[1].split("/")[0];
			String server =  connStr.split("//")[1].split(":")[0];
			// database.override wins over the name in the URL, while the URL host is used only
			// when master.ip is empty.
			if (settings.getDatabaseOverride()!=null && settings.getDatabaseOverride().length()>0){
				dbName=settings.getDatabaseOverride();
			}
			if (settings.getMasterIp()==null || settings.getMasterIp().length()==0){
				settings.setMasterIp(server);
			}
			settings.setDatabaseName(dbName);
			settings.setDatabasePort(Integer.parseInt(port));
		}else {
			logger.warn("Cannot parse database authentication; trying defaults");
			settings.setDatabaseUser("wfs");
			settings.setDatabasePass("<database-password>");
			settings.setMasterIp("dbserver");
			settings.setDatabaseName("ttv");
			settings.setDatabasePort(5444);
		}
    }
    
    public GeoRedundancyPortletSettings getSettings(){
    	return settings;
    }
	/**
	 * Integer.parseInt throws NumberFormatException when a threshold or port key is missing, which
	 * aborts the refresh cycle.
	 */
	public void loadSettings(){
		logger.debug("Loading settings");
		settings = new GeoRedundancyPortletSettings();
		settings.setDatabaseOverride((String) settingsService.getProperties("com.sysavio.georedundancy").get("database.override"));
		settings.setSlaveIpQuery((String) settingsService.getProperties("com.sysavio.georedundancy").get("slave.ip.query"));
		settings.setLagQuery((String) settingsService.getProperties("com.sysavio.georedundancy").get("lag.query"));
		settings.setThresholdSecondsFail(Integer.parseInt((String) settingsService.getProperties("com.sysavio.georedundancy").get("threshold.fail.database")));
		settings.setThresholdSecondsWarn(Integer.parseInt((String) settingsService.getProperties("com.sysavio.georedundancy").get("threshold.warn.database")));
		settings.setThresholdSecondsFailEs(Integer.parseInt((String) settingsService.getProperties("com.sysavio.georedundancy").get("threshold.fail.elasticsearch")));
		settings.setThresholdSecondsWarnEs(Integer.parseInt((String) settingsService.getProperties("com.sysavio.georedundancy").get("threshold.warn.elasticsearch")));
		settings.setThresholdSecondsFailApp(Integer.parseInt((String) settingsService.getProperties("com.sysavio.georedundancy").get("threshold.fail.application")));
		settings.setThresholdSecondsWarnApp(Integer.parseInt((String) settingsService.getProperties("com.sysavio.georedundancy").get("threshold.warn.application")));
		settings.setMasterIp((String) settingsService.getProperties("com.sysavio.georedundancy").get("master.ip"));
		settings.setElasticSearchHost((String) settingsService.getProperties("com.sysavio.georedundancy").get("elasticsearch.host"));
		settings.setIpAliasList((String) settingsService.getProperties("com.sysavio.georedundancy").get("ip.alias.list"));
		settings.setElasticSearchPort(Integer.parseInt((String) settingsService.getProperties("com.sysavio.georedundancy").get("elasticsearch.port")));
		// Appends a time part to the global date format; for example, "dd/MM/yyyy" becomes
		// "dd/MM/yyyy HH:mm".
		settings.setDatePattern((String)settingsService.getProperties("com.ericsson.cms.neptune.datetime").get("global_date_format")+" HH:mm");
		// For a secondary domain d, the Elasticsearch host becomes es.d, replacing the configured
		// elasticsearch.host.
		if (geoProps!=null && geoProps.getProperty("SECONDARY_DOMAIN")!=null)
			settings.setElasticSearchHost("es."+geoProps.getProperty("SECONDARY_DOMAIN"));
		
		// Runs last so that the override and master.ip checks see the values just loaded from the
		// settings service.
		setDatabaseUserPass();
	}
	
	/**
	 * Returns the lag text from the "ts" column when the host is in recovery, and "" for a primary
	 * or when the lag query returns no row. Any failure returns "99:99:99.000"; the lenient parse
	 * turns "99:99:99" into 362439000 ms, which is Failed whenever the fail threshold is below
	 * that.
	 */
	private String getLagTime(String ip) {
        String urlDB = "jdbc:postgresql://"+ip+":"+getSettings().getDatabasePort()+"/"+ getSettings().getDatabaseName();
        String ts = "";
        Connection dbcon = null;
        Statement stmt = null;
        ResultSet rs = null;
        Boolean rec = null;
        try {
        	 Class.forName("org.postgresql.Driver");
        	 dbcon = DriverManager.getConnection(urlDB, getSettings().getDatabaseUser(), getSettings().getDatabasePass());
        	 stmt = dbcon.createStatement();
        	 rs = stmt.executeQuery(pgRecoveryQuery);
        	 if (rs.next()) {
        		 rec = rs.getBoolean("pg_is_in_recovery");
        	 }
        	 rs.close();
        	 // When the recovery query returns no row, rec stays null and unboxing it throws,
        	 // which lands in the sentinel branch below.
        	 if (rec){
	        	 rs = stmt.executeQuery(getSettings().getLagQuery());
	        	 if ( rs.next()) {
	        		 ts = rs.getString("ts");
	        	 }
        	 }
        	 else{
        		 logger.debug(ip+" is not in recovery");
        		 ts = "";
        	 }
        } catch (Exception e) {
        	logger.warn("Could not connect to "+urlDB);
        	e.printStackTrace();
        	ts = "99:99:99.000";
        } finally {
        	// Each resource is closed separately so that a failure closing one still lets the
        	// others close.
        	try {if (rs != null) rs.close();} catch (SQLException e) {}
        	try {if (stmt != null) stmt.close();} catch (SQLException e) {}
        	try {if (dbcon != null) dbcon.close();} catch (SQLException e) {}
        }
        return ts;
    }

	private long convertDurationToMilliseconds(String duration) {
		// Uses a local formatter in UTC, not the shared default-zone sdf; the default zone would
		// shift the result by its offset.
		SimpleDateFormat sdf_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf_utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long lDuration = 0;
		try {
			// Parsing the duration as a time of day on 1970-01-01 in UTC makes the epoch
			// milliseconds equal the duration, so "00:01:30" gives 90000. An unparseable value
			// throws, and the caller reports the node as Failed.
			lDuration = sdf_utc.parse("1970-01-01 " + duration).getTime();
		} catch (Exception e) {
			logger.debug(e);
			throw new IllegalArgumentException("Cannot parse lag " + duration, e);
		}

		return lDuration;
	}
	
	/**
	 * Returns null when the file is missing or unreadable, and the refresh loop then skips the
	 * whole cycle.
	 */
	public static Properties readGCProperties() {
		File file = new File("/opt/sysavio/geo.conf");
		if (!file.exists()) {
			logger.warn("ERROR: Geo properties file (/opt/sysavio/geo.conf) doesn't exist.");
			return null;
		}
		FileReader rd = null;
		Properties props = new Properties();
		try {
			rd = new FileReader(file);
			props.load(rd);
		} catch (Exception ex) {
			logger.warn("ERROR: Could not read Geo properties file (/opt/sysavio/geo.conf). " + ex.getMessage());
			return null;
		} finally {
			try {
				// If the FileReader constructor threw, rd is null here and the resulting exception
				// is swallowed.
				rd.close();
			} catch (Exception e) {
				// ignore errors here
			}
		}
		return props;
	}
	
	/**
	 * Sends a GET with no query to the index's _search endpoint and reads the raw body, without
	 * parsing it as JSON.
	 */
	private String getLastSyncDate(String server, String index) throws Exception {
		String url = "http://" + server + ":9200/" + index + "/_search";
		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setRequestMethod("GET");
		String inputLine;
		StringBuffer response = new StringBuffer();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			con.disconnect();
		}
		String output = response.toString();
		// Takes the first quoted value after the key; if the key is absent, indexing [1] throws
		// and the caller falls back to epoch 0.
		output=output.split("lastSyncDate\":\"")[1].split("\"")[0];

		// Replaces the character at index 10, the separator between date and time, with a space to
		// fit sdf's pattern; trailing text such as fractions is ignored by sdf.parse.
		String _output = output.substring(0, 10)+" "+output.substring(11, output.length());
		return _output;
	}
	/**
	 * Same request and extraction as getLastSyncDate, but reads lastGeoRsyncDate; getData also
	 * calls it to decide whether to add an Application record.
	 */
	private String getLastGeoRsyncDate(String server, String index) throws Exception {
		String url = "http://" + server + ":9200/" + index + "/_search";
		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setRequestMethod("GET");
		String inputLine;
		StringBuffer response = new StringBuffer();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			con.disconnect();
		}
		String output = response.toString();
		output = output.split("lastGeoRsyncDate\":\"")[1].split("\"")[0];
		String _output = output.substring(0, 10)+" "+output.substring(11, output.length());
		
		return _output;
	}
	
	private String getLastHistoryGeoSyncDate(String server, String index) throws Exception {
		String url = "http://" + server + ":9200/" + index + "/_search";
		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setRequestMethod("GET");
		String inputLine;
		StringBuffer response = new StringBuffer();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			con.disconnect();
		}
		String output = response.toString();
		// This value holds epoch milliseconds rather than a date string.
		output = output.split("lastHistoryGeoSyncDate\":\"")[1].split("\"")[0];
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(Long.parseLong(output));
		// The Calendar's UTC zone does not change the instant; sdf formats it in the default zone,
		// which matches the zone the caller uses to parse it back.
		String _output = sdf.format(calendar.getTime());
		return _output;
	}
	
	/**
	 * Builds two records that share the Elasticsearch thresholds. A fetch or parse failure sets
	 * the last sync to epoch 0, so the lag equals the current time and normally grades as Failed.
	 */
	public List<GeoRedundancyPortletRecord> getElasticSearchRecords(){
		List<GeoRedundancyPortletRecord> records= new ArrayList<GeoRedundancyPortletRecord>();
		long lagMilliseconds = 0;
		Date lastSuccessfulSync = null;
		GeoRedundancyPortletRecord firstRecord = new GeoRedundancyPortletRecord();
		firstRecord.setMessage("message");
		firstRecord.setNodeName("Elasticsearch (Content and Work Orders)");
		Integer currentStatus = 0;  
		// A missing previous record counts as level 0, so a first Delayed or Failed grade is
		// always logged.
		if (nodeMap.get(firstRecord.getNodeName())!=null){
			currentStatus = nodeMap.get(firstRecord.getNodeName()).getReplicationStatusLevel();
		}else{
			currentStatus=0;
		}
		try{
			String esHost;
			esHost = getSettings().getElasticSearchHost();
			String strDate =getLastSyncDate(esHost,"lastsyncindex");
			lastSuccessfulSync = sdf.parse(strDate);
		}catch(Exception e){
			e.printStackTrace();
			lastSuccessfulSync = new Date(0);		
			logger.debug(e);
		}
		// With warn at 300 s and fail at 900 s, a sync 600 s ago gives 600000 ms, which is above
		// 300000 but not above 900000, so Delayed.
		lagMilliseconds=(new Date()).getTime()-lastSuccessfulSync.getTime();
		if (lagMilliseconds > 1000*getSettings().getThresholdSecondsFailEs()) {
			firstRecord.setReplicationStatus("Failed");
			firstRecord.setReplicationStatusLevel(2);
			// The failure time is now minus the lag, which is the same instant as the last
			// successful sync apart from milliseconds between the two Date calls.
			firstRecord.setSyncFailureTime(new Date(new Date().getTime() - lagMilliseconds));
			if (currentStatus!=2){
				logger.warn("Replication status for Elasticsearch is Failed");
			}
		} else if (lagMilliseconds > 1 * 1000*getSettings().getThresholdSecondsWarnEs()) {
			firstRecord.setReplicationStatusLevel(1);
			firstRecord.setReplicationStatus("Delayed");
			if (currentStatus!=1){
				logger.warn("Replication status for Elasticsearch is Delayed");
			}
		} else {
			firstRecord.setReplicationStatusLevel(0);
			firstRecord.setReplicationStatus("Successful");
		}
		firstRecord.setLastSuccessfulSync(lastSuccessfulSync);
		records.add(firstRecord);
		nodeMap.put(firstRecord.getNodeName(), firstRecord);
		// Reset so that the second record starts from clean values.
		lagMilliseconds=0;
		lastSuccessfulSync = null;
		
		GeoRedundancyPortletRecord secondRecord = new GeoRedundancyPortletRecord();
		secondRecord.setMessage("message");
		secondRecord.setNodeName("Elasticsearch (Work Order History)");
		currentStatus = 0;  
		if (nodeMap.get(secondRecord.getNodeName())!=null){
			currentStatus = nodeMap.get(secondRecord.getNodeName()).getReplicationStatusLevel();
		}else{
			currentStatus=0;
		}
		
		try{
			String esHost;
			esHost = getSettings().getElasticSearchHost();
			// The history index stores epoch milliseconds, which are formatted and then parsed
			// again with sdf to get a Date.
			String strDate =getLastHistoryGeoSyncDate(esHost,"lastsyncindex");
			lastSuccessfulSync = sdf.parse(strDate);
		}catch(Exception e){
			e.printStackTrace();
			lastSuccessfulSync = new Date(0);		
			logger.debug(e);
		}
		lagMilliseconds=(new Date()).getTime()-lastSuccessfulSync.getTime();
		if (lagMilliseconds > 1000*getSettings().getThresholdSecondsFailEs()) {
			secondRecord.setReplicationStatus("Failed");
			secondRecord.setReplicationStatusLevel(2);
			secondRecord.setSyncFailureTime(new Date(new Date().getTime() - lagMilliseconds));
			if (currentStatus!=2){
				logger.warn("Replication status for Elasticsearch is Failed");
			}
		} else if (lagMilliseconds > 1 * 1000*getSettings().getThresholdSecondsWarnEs()) {
			secondRecord.setReplicationStatusLevel(1);
			secondRecord.setReplicationStatus("Delayed");
			if (currentStatus!=1){
				logger.warn("Replication status for Elasticsearch is Delayed");
			}
		} else {
			secondRecord.setReplicationStatusLevel(0);
			secondRecord.setReplicationStatus("Successful");
		}
		secondRecord.setLastSuccessfulSync(lastSuccessfulSync);
		records.add(secondRecord);
		nodeMap.put(secondRecord.getNodeName(), secondRecord);
		return records;
	}
	
	/**
	 * Same grading as the Elasticsearch records but with the application thresholds; a failed
	 * fetch also falls back to epoch 0.
	 */
	public List<GeoRedundancyPortletRecord> getApplicationRecords() throws Exception{
		List<GeoRedundancyPortletRecord> records= new ArrayList<GeoRedundancyPortletRecord>();
		long lagMilliseconds = 0;
		Date lastSuccessfulGeoRsync = null;
		GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
		record.setMessage("message");
		record.setNodeName("Application");
		Integer currentStatus = 0;
		try{
			lastSuccessfulGeoRsync = sdf.parse(getLastGeoRsyncDate(getSettings().getElasticSearchHost(),"lastsyncindex"));
		}catch(Exception e){
			lastSuccessfulGeoRsync = new Date(0);	
			logger.debug(e);
		}
		lagMilliseconds=(new Date()).getTime()-lastSuccessfulGeoRsync.getTime();
		if (lagMilliseconds > 1000*getSettings().getThresholdSecondsFailApp()) {
			record.setReplicationStatus("Failed");
			record.setReplicationStatusLevel(2);
			record.setSyncFailureTime(new Date((new Date()).getTime() - lagMilliseconds));
			if (currentStatus!=2){
				logger.warn("Replication status for Application is Failed");
			}
		} else if (lagMilliseconds > 1000*getSettings().getThresholdSecondsWarnApp()) {
			record.setReplicationStatusLevel(1);
			record.setReplicationStatus("Delayed");
			if (currentStatus!=1){
				logger.warn("Replication status for Application is Delayed");
			}
		} else {
			record.setReplicationStatusLevel(0);
			record.setReplicationStatus("Successful");
		}
		record.setLastSuccessfulSync(lastSuccessfulGeoRsync);
		records.add(record);
		nodeMap.put(record.getNodeName(), record);
		return records;
	}
	/**
	 * Checks up to four hosts, edb1 and edb2 under each configured domain, and returns an empty
	 * list when geoProps or both domains are missing.
	 */
	private List<GeoRedundancyPortletRecord> getDatabaseRecords() throws Exception {
    	List<GeoRedundancyPortletRecord> records= new ArrayList<GeoRedundancyPortletRecord>();
    	ArrayList<String> list = new ArrayList<>();
    	if (geoProps!=null){
	    	if (geoProps.getProperty("PRIMARY_DOMAIN")!=null){
	    		list.add("edb1."+geoProps.getProperty("PRIMARY_DOMAIN"));
	    		list.add("edb2."+geoProps.getProperty("PRIMARY_DOMAIN"));
	    	}
	    	if (geoProps.getProperty("SECONDARY_DOMAIN")!=null){
	    		list.add("edb1."+geoProps.getProperty("SECONDARY_DOMAIN"));
	    		list.add("edb2."+geoProps.getProperty("SECONDARY_DOMAIN"));
	    	}
    	}
    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	Integer currentStatus = null;
    	for (String childIp : list) {
    		GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
    		record.setMessage("message");
    		record.setNodeName("Database ("+childIp+")");
    		if (nodeMap.get(record.getNodeName())!=null){
    			currentStatus = nodeMap.get(record.getNodeName()).getReplicationStatusLevel();
    		}else{
    			currentStatus=0;
    		}
    		try{
	    		String lagTime = getLagTime(childIp);
	    		// A primary, or a standby whose lag query returns no row, gets no record this
	    		// cycle, and its previous nodeMap entry stays.
	    		if (lagTime==null || lagTime.isEmpty()){
	    			continue;
	    		}
	    		// Drops the fraction first, so "00:00:05.123" becomes "00:00:05", which is 5000
	    		// ms.
	    		long lagMilliseconds = convertDurationToMilliseconds(lagTime.split("\\.")[0]);
	    		
	    		if (lagMilliseconds> 1000*getSettings().getThresholdSecondsFail()) {
	    			record.setReplicationStatus("Failed");
	    			record.setReplicationStatusLevel(2);
	    			record.setSyncFailureTime(new Date((new Date()).getTime() - lagMilliseconds));
	    			if (currentStatus!=2){
	    				logger.warn("Replication status for Database "+childIp+" is Failed");
	    			}
	    		} else if (lagMilliseconds > 1000*getSettings().getThresholdSecondsWarn()) {
	    			record.setReplicationStatusLevel(1);
	    			record.setReplicationStatus("Delayed");
	    			if (currentStatus!=1){
	    				logger.warn("Replication status for Database "+childIp+" is Delayed");
	    			}
	    		} else {
	    			record.setReplicationStatusLevel(0);
	    			record.setReplicationStatus("Successful");
	    		}
	    		// The last successful sync is estimated as now minus the lag.
	    		calendar.clear();
	    		calendar.setTimeInMillis((new Date()).getTime()-lagMilliseconds);
				record.setLastSuccessfulSync(calendar.getTime());
    		}catch (Exception e){
    			e.printStackTrace();
    			record.setReplicationStatus("Failed");
    			record.setReplicationStatusLevel(2);
    			record.setSyncFailureTime(new Date((new Date()).getTime()));
    			record.setLastSuccessfulSync(new Date(0));
    			if (currentStatus!=2){
    				logger.warn("Replication status for Database "+childIp+" is Failed");
    			}
    		}
    		nodeMap.put(record.getNodeName(), record);
    		records.add(record);
		 }
    	return records;
    }

    /**
     * Each part has its own try, so a failure in one still lets the other parts contribute records
     * to the snapshot.
     */
    public GeoRedundancyPortletData getData() {
    	List<GeoRedundancyPortletRecord> records= new ArrayList<GeoRedundancyPortletRecord>();
    	//****** START DATABASE PART *****
    	try{
    		// Replaces the initial empty list; if this throws, the empty list remains and the
    		// later parts append to it.
    		records = getDatabaseRecords();
    	}catch (Exception e) {
    		e.printStackTrace();
    		logger.warn(e.getStackTrace());
    	}
    	//****** END DATABASE PART *****
    	
    	//****** START ELASTICSEARCH PART *****
    	try{
    		records.addAll(getElasticSearchRecords());
    	}catch (Exception e) {
    		e.printStackTrace();
    		logger.warn(e.getStackTrace());
    	}
    	//****** END ELASTICSEARCH PART *****
    	
    	//****** START APPLICATION PART *****
    	try {
    		// Makes an extra request; if lastGeoRsyncDate is absent this throws and no Application
    		// record is added at all, rather than a Failed one.
    		if(!getLastGeoRsyncDate(getSettings().getElasticSearchHost(),"lastsyncindex").isEmpty()){
    			records.addAll(getApplicationRecords());
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(e.getStackTrace());
		}	
    	//****** END APPLICATION PART *****
		
		GeoRedundancyPortletData data = new GeoRedundancyPortletData(records);
		// Attaches the settings object that was used for this snapshot.
		data.setSettings(settings);			
		return data;
	}
}
