/*
 * Keeps a cached geo-redundancy status report that a background thread rebuilds every 30 seconds
 * and that callers read through getCache. Each pass reads the geo properties file, rebuilds
 * settings from the settings service, the server's datasource XML and the domains, and only then
 * calls getData. getData collects one record per standby database host, two Elasticsearch sync
 * records and an application sync record. Each lag is mapped to Successful, Delayed or Failed
 * against per-type thresholds. nodeMap keeps each node's previous record, so a warning is logged
 * only when a node's level changes.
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Container-managed singleton, so one refresh thread and one shared nodeMap exist per deployment.
 */
@Singleton( name = "Workflow:service=com.sysavio.cms.ui.workflow.server.IResourceStatusService" )
@Local( IResourceStatusService.class )
public class ResourceStatusService implements IResourceStatusService {

	private static final Logger logger = Logger.getLogger( ResourceStatusService.class );

	/**
	 * Element names inside the matched datasource, also used as keys in the temporary Properties
	 * built from the XML.
	 */
	private static final String KEY_CONNECTION_URL = "connection-url";
	private static final String KEY_USER_NAME = "user-name";
	private static final String KEY_PWD = "password";
	private static final String KEY_GEO_REDUNDANCY = "com.sysavio.georedundancy";
	private static final String KEY_PRIMARY_DOMAIN = "PRIMARY_DOMAIN";
	private static final String KEY_SECONDARY_DOMAIN = "SECONDARY_DOMAIN";
	/**
	 * Literal text stored as every record's message.
	 */
	private static final String STRING_MESSAGE = "message";
	private static final String STRING_SYNC_INDEX = "lastsyncindex";
	private static final String NAME_ES = "Elasticsearch";
	private static final String NAME_APP = "Application";
	private static final String NAME_DB = "Database";
	private static final String STATUS_FAILED = "Failed";
	private static final String STATUS_DELAYED = "Delayed";
	private static final String STATUS_SUCCESS = "Successful";

	/**
	 * May stay null outside the container; getSettingsService then looks the service up by name.
	 */
	@EJB
	private ISettingsService settingsService = null;
	private GeoRedundancyPortletSettings settings = null;
	private SimpleDateFormat sdf;
	/**
	 * Written only by the refresh thread and read by request threads; volatile makes each newly
	 * built report visible to them without locking.
	 */
	private volatile GeoRedundancyPortletData cache;
	private Properties geoProps;
	/**
	 * Previous record per node name, read before a new status is set so warnings fire only on a
	 * level change, then overwritten with the new record.
	 */
	private HashMap< String, GeoRedundancyPortletRecord > nodeMap = null;
	/**
	 * Returns true on a PostgreSQL standby and false on a primary; getLagTime uses it to decide
	 * whether to run the lag query.
	 */
	private String pgRecoveryQuery;

	public ResourceStatusService()
	{

		nodeMap = new HashMap<>();
		pgRecoveryQuery = "select pg_is_in_recovery();";
		sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		sdf.setTimeZone( TimeZone.getDefault() );
		// Background refresh loop that runs until the bean is destroyed: each pass sleeps 30 s
		// first, so cache and settings stay null for about 30 s after construction. An interrupted
		// sleep is logged and ends the loop.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				while ( true )
				{
					try
					{
						//refresh settings every 30 seconds
						Thread.sleep( 30000 );
					} catch ( InterruptedException e )
					{
						logger.warn( e );
						return;
					}
					// When the file is missing or unreadable the pass is skipped and the previous
					// cache stays in place.
					geoProps = readGCProperties();
					if ( geoProps != null )
					{
						try
						{
							// Settings must be rebuilt before getData, because every record reads
							// thresholds, hosts and database credentials from them.
							loadSettings();
							cache = getData();
						} catch ( Exception e )
						{
							logger.warn( e.getStackTrace(), e );
						}
					}

				}

			}
		};

		thread.start();
		refreshThread = thread;
	}

	private Thread refreshThread;

	/**
	 * If the interrupt arrives while a pass is running, the flag stays set and the next
	 * Thread.sleep throws at once, so the loop still ends.
	 */
	@PreDestroy
	private void stopRefresh()
	{
		refreshThread.interrupt();
	}

	@Override
	public GeoRedundancyPortletData getCache()
	{
		return cache;
	}

	/**
	 * A value set here lasts only until the next refresh pass replaces it.
	 */
	public void setCache( GeoRedundancyPortletData cache )
	{
		this.cache = cache;
	}


	/**
	 * Fills the database name, host, port and credentials on settings, so it must run after
	 * settings has been created, as loadSettings does.
	 */
	public void setDatabaseUserPass() {

		Properties props = new Properties();
		String jbossConfigHome = System.getProperty( "jboss.server.config.dir" );

		File file = new File( jbossConfigHome + "/standalone.xml" );

		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			dbFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			dbFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			dbFactory.setExpandEntityReferences( false );
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse( file );
			// Every datasource element is scanned, and a later match overwrites the values of an
			// earlier one in props.
			NodeList nList = doc.getElementsByTagName( "datasource" );

			for ( int temp = 0; temp < nList.getLength(); temp++ ) {

				setupProperties( props, nList, temp );

			}
		} catch ( Exception e ) {
			logger.debug( e );
		}

		// All three values must have been found; a partial match falls back to the built-in
		// defaults.
		if ( props.getProperty( KEY_USER_NAME ) != null && props.getProperty( KEY_PWD ) != null && props.getProperty( KEY_CONNECTION_URL ) != null )
		{
			// connection url has the form jdbc:<driver>://<server>:<port>/<database>
			String connStr = props.getProperty( KEY_CONNECTION_URL );
			String dbName = connStr.split( "//" )[1].split( "/" )[1];
			String port = connStr.split( "//" )[1].split( ":" )[1].split( "/" )[0];
			String server = connStr.split( "//" )[1].split( ":" )[0];

			// A non-empty database.override from the settings service wins over the name in the
			// URL.
			if ( settings.getDatabaseOverride() != null && settings.getDatabaseOverride().length() > 0 )
			{
				dbName = settings.getDatabaseOverride();
			}

			String existedIp = settings.getMasterIp();

			if ( existedIp != null && !existedIp.isEmpty() )
			{
				server = existedIp;
			}

			// Integer.parseInt throws if the URL has no numeric port; that exception is not caught
			// here and aborts loadSettings.
			setDBInfo(dbName, server, Integer.parseInt( port ), props.getProperty( KEY_USER_NAME ), props.getProperty( KEY_PWD ) );
		} else {
			logger.warn( "Cannot parse database authentication; trying defaults. " );
			setDBInfo("ttv", "dbserver", 5444, "wfs", "CHANGE_ME" );
		}
	}

	/**
	 * Writes onto the settings object loaded for this pass; the host ends up as masterIp, which
	 * getLagTime does not read, because it connects to each node's own host name.
	 */
	private void setDBInfo( String dbName, String ip, int port, String user, String password )
	{
		settings.setDatabaseUser( user );
		settings.setDatabasePass( password );
		settings.setMasterIp( ip );
		settings.setDatabaseName( dbName );
		settings.setDatabasePort( port );
	}

	/**
	 * Handles one datasource node: if any attribute value equals the JNDI name, the first
	 * connection-url, user-name and password children are copied into props.
	 */
	private void setupProperties( Properties props, NodeList nList, int temp ) {

		Node nNode = nList.item( temp );

		if ( nNode.getNodeType() == Node.ELEMENT_NODE ) {
			for ( int i = 0; i < nNode.getAttributes().getLength(); i++ ) {
				// The match is on any attribute's value, not on a particular attribute name.
				if ( "java:/neptune/datasource".equals( nNode.getAttributes().item( i ).getNodeValue() ) )
				{
					Element eElement = (Element) nNode;
					// If a child element is missing, item(0) is null and the resulting exception
					// ends the whole scan in the caller, which logs it at debug level.
					props.put( KEY_CONNECTION_URL, eElement.getElementsByTagName( KEY_CONNECTION_URL ).item( 0 ).getTextContent() );
					props.put( KEY_USER_NAME, eElement.getElementsByTagName( KEY_USER_NAME ).item( 0 ).getTextContent() );
					props.put( KEY_PWD, eElement.getElementsByTagName( KEY_PWD ).item( 0 ).getTextContent() );
					
					return;
				}
			
			}
		}

	}

	public GeoRedundancyPortletSettings getSettings()
	{
		return settings;
	}

	/**
	 * A fresh settings object replaces the old one on every call, so values from earlier passes
	 * never carry over.
	 */
	public void loadSettings()
	{
		logger.debug( "Loading settings" );

		settings = new GeoRedundancyPortletSettings();
		// When the settings service has no such group, thresholds stay at the object's defaults
		// and only the later steps fill values.
		Map< String, String > geoRedundancy = getSettingsService().getProperties( KEY_GEO_REDUNDANCY );
		if ( geoRedundancy != null )
		{
			settings.setDatabaseOverride( geoRedundancy.get( "database.override" ) );				
			settings.setSlaveIpQuery( geoRedundancy.get( "slave.ip.query" ) );
			settings.setLagQuery( geoRedundancy.get( "lag.query" ) );
			// A missing or non-numeric threshold or port key makes parseInt throw, which stops
			// this load; the refresh loop logs it and skips getData for that pass.
			settings.setThresholdSecondsFail( Integer.parseInt( geoRedundancy.get( "threshold.fail.database" ) ) );
			settings.setThresholdSecondsWarn( Integer.parseInt( geoRedundancy.get( "threshold.warn.database" ) ) );
			settings.setThresholdSecondsFailEs( Integer.parseInt( geoRedundancy.get( "threshold.fail.elasticsearch" ) ) );
			settings.setThresholdSecondsWarnEs( Integer.parseInt( geoRedundancy.get( "threshold.warn.elasticsearch" ) ) );
			settings.setThresholdSecondsFailApp( Integer.parseInt( geoRedundancy.get( "threshold.fail.application" ) ) );
			settings.setThresholdSecondsWarnApp( Integer.parseInt( geoRedundancy.get( "threshold.warn.application" ) ) );
			settings.setMasterIp( geoRedundancy.get( "master.ip" ) );
			settings.setElasticSearchHost( geoRedundancy.get( "elasticsearch.host" ) );
			settings.setIpAliasList( geoRedundancy.get( "ip.alias.list" ) );
			settings.setElasticSearchPort( Integer.parseInt( geoRedundancy.get( "elasticsearch.port" ) ) );
		}
		
		// A secondary domain overrides elasticsearch.host with es.<secondary domain>.
		if ( geoProps != null && geoProps.getProperty( KEY_SECONDARY_DOMAIN ) != null )
		{
			settings.setElasticSearchHost( "es." + geoProps.getProperty( KEY_SECONDARY_DOMAIN ) );
		}
		
		// Kept last because it reads databaseOverride and masterIp, which the steps above set.
		setDatabaseUserPass();
	}

	/**
	 * Returns the node's replication lag text, an empty string when the node is a primary, or a
	 * large sentinel when the connection or a query fails.
	 */
	private String getLagTime( String ip )
	{
		String urlDB = "jdbc:postgresql://" + ip + ":" + getSettings().getDatabasePort() + "/" + getSettings().getDatabaseName();
		String ts = "";
		Boolean rec = null;
		// A DriverManagerDataSource opens a new connection for each query, so every call connects
		// to the node twice if it is a standby.
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName( "org.postgresql.Driver" );
		dataSource.setUrl( urlDB );
		dataSource.setUsername( getSettings().getDatabaseUser() );
		dataSource.setPassword( getSettings().getDatabasePass() );
		try
		{
			JdbcTemplate jdbcTemplate = new JdbcTemplate( dataSource );
			rec = jdbcTemplate.queryForObject( pgRecoveryQuery, Boolean.class );

			// The lag query runs only on a standby; its result is expected as HH:MM:SS with
			// optional fractional seconds.
			if ( rec )
			{
				ts = jdbcTemplate.queryForObject( getSettings().getLagQuery(), String.class );
			}
			else
			{
				logger.debug( ip + " is not in recovery. " );
				ts = "";
			}
		} catch ( Exception e )
		{
			logger.warn( "Could not connect to " + urlDB, e );
			// This sentinel converts to 99 h + 99 min + 99 s = 362,439,000 ms, which reaches
			// Failed under any threshold below 362,439 seconds.
			ts = "99:99:99.000";
		}

		return ts;

	}

	/**
	 * Expects H:M:S with whole seconds, e.g. 01:02:03 gives 3,600,000 + 120,000 + 3,000 =
	 * 3,723,000 ms; fewer than three parts or a fractional second throws.
	 */
	private long convertDurationToMilliseconds( String duration )
	{

		String[] date = duration.split( ":" );
		long hour = Long.parseLong( date[0] );
		long min = Long.parseLong( date[1] );
		String sec = date[2];
		long second = Long.parseLong( sec );
		 
		return TimeUnit.MILLISECONDS.convert( hour, TimeUnit.HOURS ) + 
		       TimeUnit.MILLISECONDS.convert( min, TimeUnit.MINUTES ) + 
		       TimeUnit.MILLISECONDS.convert( second, TimeUnit.SECONDS );
		 
	}

	/**
	 * Loads the fixed geo properties file used for the primary and secondary domain names; returns
	 * null when it is absent or unreadable, which makes the refresh loop skip the pass.
	 */
	public static Properties readGCProperties()
	{
		final File f = new File( "/opt/sysavio/geo.conf" );

		if ( !f.exists() )
		{
			logger.warn( "ERROR: Geo properties file (/opt/sysavio/geo.conf) doesn't exist." );
			return null;
		}

		Properties props = new Properties();
		try ( FileReader rd = new FileReader( f ) )
		{
			props.load( rd );
		} catch ( Exception ex )
		{
			logger.warn( "ERROR: Could not read Geo properties file (/opt/sysavio/geo.conf). " + ex.getMessage(), ex );
			return null;
		}

		return props;
	}

	/**
	 * Pulls the lastSyncDate string out of the raw search response by plain text splitting, not by
	 * JSON parsing; if the key is absent, the [1] index throws.
	 */
	protected String getLastSyncDate( String server, String index ) throws IOException
	{
		String output = getLastRawSyncDate( server, index );
		output = output.split( "lastSyncDate\":\"" )[1].split( "\"" )[0];
		// Replaces the character at index 10 with a space, so yyyy-MM-ddTHH:mm:ss becomes
		// yyyy-MM-dd HH:mm:ss, which is the format sdf parses.
		return output.substring( 0, 10 ) + " " + output.substring( 11, output.length() );

	}

	protected String getLastGeoRsyncDate( String server, String index ) throws IOException
	{
		String output = getLastRawSyncDate( server, index );
		output = output.split( "lastGeoRsyncDate\":\"" )[1].split( "\"" )[0];
		return output.substring( 0, 10 ) + " " + output.substring( 11, output.length() );
	}

	/**
	 * This field holds epoch milliseconds rather than a date string; it is formatted with sdf so
	 * callers can parse it the same way as the other dates.
	 */
	protected String getLastHistoryGeoSyncDate( String server, String index ) throws IOException
	{

		String output = getLastRawSyncDate( server, index );
		output = output.split( "lastHistoryGeoSyncDate\":\"" )[1].split( "\"" )[0];
		// Only the Calendar's instant reaches sdf, so its UTC zone does not change the output; sdf
		// formats in the default zone.
		Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
		calendar.setTimeInMillis( Long.parseLong( output ) );
		return sdf.format( calendar.getTime() );

	}

	/**
	 * Sends a GET to port 9200 of the given host for index/_search and returns the body with its
	 * line breaks removed; a non-success HTTP status makes getInputStream throw IOException.
	 */
	private String getLastRawSyncDate( String server, String index ) throws IOException
	{
		String url = "http://" + server + ":9200/" + index + "/_search";
		URL obj = new URL( url );
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		// A request may take at most one refresh period.
		con.setConnectTimeout( 30000 );
		con.setReadTimeout( 30000 );
		con.setRequestMethod( "GET" );

		StringBuilder response = new StringBuilder();
		try ( BufferedReader in = new BufferedReader( new InputStreamReader( con.getInputStream() ) ) )
		{
			String inputLine;
			while ( ( inputLine = in.readLine() ) != null )
			{
				response.append( inputLine );
			}
		} finally
		{
			con.disconnect();
		}

		return response.toString();
	}

	/**
	 * Always returns two records, one per sync kind; a failed lookup yields a Failed record rather
	 * than an exception.
	 */
	public List< GeoRedundancyPortletRecord > getElasticSearchRecords()
	{
    
		List< GeoRedundancyPortletRecord > records = new ArrayList<>();

		getAndAddElasticSearchRecord( records, NAME_ES + " (Content and Work Orders)" );
		getAndAddElasticSearchRecord( records, NAME_ES + " (Work Order History)" );

		return records;
	}

    /**
     * nodeName both labels the record and picks which sync field is read.
     */
    private void getAndAddElasticSearchRecord( List< GeoRedundancyPortletRecord > records, String nodeName ){
        GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
		record.setMessage( STRING_MESSAGE );
		record.setNodeName( nodeName );

		Integer currentStatus;
		// The previous level from the last pass controls whether setRecordReplicationStatus logs a
		// transition.
		if ( nodeMap.get( record.getNodeName() ) != null )
		{
			currentStatus = nodeMap.get( record.getNodeName() ).getReplicationStatusLevel();
		}
		else
		{
			currentStatus = 0;
		}

		Date lastSuccessfulSync;
		try
		{
            String esHost = getSettings().getElasticSearchHost();
			String strDate = "";
			// A name matching neither kind leaves strDate empty, so sdf.parse throws and the
			// record falls back to epoch zero.
			if ( nodeName.contains( "Content and Work Orders" )){
			    strDate = getLastSyncDate( esHost, STRING_SYNC_INDEX );
			} else if ( nodeName.contains( "Work Order History" )){
			    strDate = getLastHistoryGeoSyncDate( esHost, STRING_SYNC_INDEX );
			}
			lastSuccessfulSync = sdf.parse( strDate );

		} catch ( Exception e )
		{
			logger.error( e.getStackTrace(), e );
			// Epoch zero makes the lag equal to the current time in milliseconds, which exceeds
			// any practical fail threshold and marks the record Failed.
			lastSuccessfulSync = new Date( 0 );
		}
		long lagMilliseconds = new Date().getTime() - lastSuccessfulSync.getTime();

		setRecordReplicationStatus( record, lagMilliseconds, currentStatus, NAME_ES );

		record.setLastSuccessfulSync( lastSuccessfulSync );
		records.add( record );
		nodeMap.put( record.getNodeName(), record );
    }

	/**
	 * Builds the single application record from lastGeoRsyncDate; the previous level passed on is
	 * always 0 rather than the value in nodeMap.
	 */
	public List< GeoRedundancyPortletRecord > getApplicationRecords()
	{

		List< GeoRedundancyPortletRecord > records = new ArrayList<>();

		Date lastSuccessfulGeoRsync = null;
		Integer currentStatus = 0;
		GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
		record.setMessage( STRING_MESSAGE );
		record.setNodeName( NAME_APP );
		try
		{
			// Uses the same search response as the Elasticsearch records, but reads the
			// lastGeoRsyncDate field.
			lastSuccessfulGeoRsync = sdf.parse( getLastGeoRsyncDate( getSettings().getElasticSearchHost(), STRING_SYNC_INDEX ) );

		} catch ( Exception e )
		{
			logger.error( e.getStackTrace(), e );
			lastSuccessfulGeoRsync = new Date( 0 );
		}
		long lagMilliseconds = new Date().getTime() - lastSuccessfulGeoRsync.getTime();

		setRecordReplicationStatus( record, lagMilliseconds, currentStatus, NAME_APP );

		record.setLastSuccessfulSync( lastSuccessfulGeoRsync );
		records.add( record );
		nodeMap.put( record.getNodeName(), record );

		return records;
	}

	/**
	 * Checks edb1 and edb2 hosts under the primary and then the secondary domain, so up to four
	 * nodes; with no geo properties the list is empty.
	 */
	protected List< GeoRedundancyPortletRecord > getDatabaseRecords()
	{

		List< GeoRedundancyPortletRecord > records = new ArrayList<>();

		ArrayList< String > list = new ArrayList<>();
		if ( geoProps != null )
		{
			if ( geoProps.getProperty( KEY_PRIMARY_DOMAIN ) != null )
			{
				list.add( "edb1." + geoProps.getProperty( KEY_PRIMARY_DOMAIN ) );
				list.add( "edb2." + geoProps.getProperty( KEY_PRIMARY_DOMAIN ) );
			}

			if ( geoProps.getProperty( KEY_SECONDARY_DOMAIN ) != null )
			{
				list.add( "edb1." + geoProps.getProperty( KEY_SECONDARY_DOMAIN ) );
				list.add( "edb2." + geoProps.getProperty( KEY_SECONDARY_DOMAIN ) );
			}
		}
		Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
		for ( String childIp : list )
		{
			GeoRedundancyPortletRecord record = new GeoRedundancyPortletRecord();
			record.setMessage( STRING_MESSAGE );
			record.setNodeName( NAME_DB + " (" + childIp + ")" );

			Integer currentStatus;
			if ( nodeMap.get( record.getNodeName() ) != null )
			{
				currentStatus = nodeMap.get( record.getNodeName() ).getReplicationStatusLevel();
			}
			else
			{
				currentStatus = 0;
			}

			try
			{
				// A primary returns an empty string and is skipped by the continue, so it gets no
				// record and its nodeMap entry is left unchanged.
				String lagTime = getLagTime( childIp );
				if ( lagTime == null || lagTime.isEmpty() )
				{
					continue;
				}
				// Drops the fractional seconds first, e.g. 00:00:05.123 becomes 00:00:05, which is
				// 5,000 ms.
				long lagMilliseconds = convertDurationToMilliseconds( lagTime.split( "\\." )[0] );

				setRecordReplicationStatus( record, lagMilliseconds, currentStatus, NAME_DB + " (" + childIp + ")" );

				//this is per node recovery status update is here
				calendar.clear();
				// The last successful sync is estimated as now minus the lag.
				calendar.setTimeInMillis( new Date().getTime() - lagMilliseconds );
				record.setLastSuccessfulSync( calendar.getTime() );

			} catch ( Exception e )
			{
				// Reached when the lag text cannot be converted, for example when it is not in
				// H:M:S form; the node is marked Failed from now, with epoch zero as its last
				// sync.
				record.setReplicationStatus( STATUS_FAILED );
				record.setReplicationStatusLevel( 2 );
				record.setSyncFailureTime( new Date( new Date().getTime() ) );
				record.setLastSuccessfulSync( new Date( 0 ) );

				if ( currentStatus != 2 )
				{
					//ON a trigger the error should be reported
					logger.warn( "Replication status for " + NAME_DB + " " + childIp + " is " + STATUS_FAILED + ". ", e );
				}

			}

			// Skipped nodes never reach this line, so only nodes that produced a record refresh
			// their previous level.
			nodeMap.put( record.getNodeName(), record );
			records.add( record );
		}

		return records;
	}

	/**
	 * Sets level 0, 1 or 2 with its status text by comparing lag in milliseconds to thresholds
	 * given in seconds.
	 */
	private void setRecordReplicationStatus( GeoRedundancyPortletRecord record, Long lagMilliseconds,
			Integer currentStatus, String recordType )
	{

		long thresholdSecondsFail;
		long thresholdSecondsWarn;

		// Matched by substring, so Elasticsearch (…) and Application names get their own
		// thresholds and every Database (host) name falls through to the database pair.
		if ( recordType.contains( NAME_ES ) )
		{
			thresholdSecondsFail = getSettings().getThresholdSecondsFailEs();
			thresholdSecondsWarn = getSettings().getThresholdSecondsWarnEs();
		}
		else if ( recordType.contains( NAME_APP ) )
		{
			thresholdSecondsFail = getSettings().getThresholdSecondsFailApp();
			thresholdSecondsWarn = getSettings().getThresholdSecondsWarnApp();
		}
		else
		{
			thresholdSecondsFail = getSettings().getThresholdSecondsFail();
			thresholdSecondsWarn = getSettings().getThresholdSecondsWarn();
		}

		// Both comparisons are strict: with warn 60 and fail 300, a lag of 120,000 ms is Delayed,
		// 60,000 ms is Successful and 300,001 ms is Failed.
		if ( lagMilliseconds > 1000 * thresholdSecondsFail )
		{
			record.setReplicationStatus( STATUS_FAILED );
			record.setReplicationStatusLevel( 2 );
			// The failure time is dated back to when the lag began, not to the moment of
			// detection.
			record.setSyncFailureTime( new Date( new Date().getTime() - lagMilliseconds ) );
			if ( currentStatus != 2 )
			{
				logger.warn( String.format( "Replication status for %s is "+STATUS_FAILED+". ", recordType ) );
			}

		}
		else
		{
			if ( lagMilliseconds > 1000 * thresholdSecondsWarn )
			{
				record.setReplicationStatusLevel( 1 );
				record.setReplicationStatus( STATUS_DELAYED );
				if ( currentStatus != 1 )
				{
					logger.warn( String.format( "Replication status for %s is "+STATUS_DELAYED+". ", recordType ) );
				}
			}
			else
			{
				// Returning to Successful is never logged.
				record.setReplicationStatusLevel( 0 );
				record.setReplicationStatus( STATUS_SUCCESS );
			}
		}

	}

	/**
	 * Each section has its own try, so a failure in one still returns the records gathered by the
	 * others, in database, Elasticsearch, application order.
	 */
	public GeoRedundancyPortletData getData()
	{

		List< GeoRedundancyPortletRecord > records = new ArrayList<>();
		try
		{
			// If this throws, records stays the empty ArrayList created above, so the later addAll
			// calls still work.
			records = getDatabaseRecords();
		} catch ( Exception e )
		{

			logger.warn( e.getStackTrace(), e );
		}

		try
		{
			records.addAll( getElasticSearchRecords() );
		} catch ( Exception e )
		{

			logger.warn( e.getStackTrace(), e );
		}

		try
		{
		    // This fetches the search response once more just to check the field; a missing key
		    // throws here and leaves out the application record.
		    if(!getLastGeoRsyncDate( getSettings().getElasticSearchHost(), STRING_SYNC_INDEX ).isEmpty()){
		        records.addAll( getApplicationRecords() );
		    }
		} catch ( Exception e )
		{
			logger.warn( e.getStackTrace(), e );
		}
		
		// The report carries the settings object built for this pass, so readers see the
		// thresholds the statuses were judged by.
		GeoRedundancyPortletData data = new GeoRedundancyPortletData( records );
		data.setSettings( settings );

		return data;
	}
	
	/**
	 * Looks the service up by its local name only when container injection left the field null,
	 * and caches it for later calls.
	 */
	private ISettingsService getSettingsService()
	{
		if ( settingsService == null )
		{
			settingsService = (ISettingsService) InjectionUtil.injectInstance( "cms/SettingsService/local", ISettingsService.class );
		}
		return settingsService;
	}


}
