/*
 * Keeps a periodically refreshed snapshot of geo-redundancy replication status for database hosts,
 * two Elasticsearch sync checks and the application rsync. A background thread started in the
 * constructor reads /opt/sysavio/geo.conf every 30 seconds, reloads settings through loadSettings
 * and then builds a new GeoRedundancyPortletData with getData, which getCache returns. Database
 * lag comes from querying each PostgreSQL host, while Elasticsearch and application timestamps
 * come from a _search on the lastsyncindex index, cut out of the raw response by string splitting.
 * Each lag is compared with warn and fail thresholds to give level 0, 1 or 2. loadSettings must
 * run before getData, because every record builder reads hosts and thresholds from settings.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletData;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletRecord;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletSettings;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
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

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The container creates a single instance, so the cache, the refresh thread and nodeMap are shared
 * by every caller of the local interface.
 */
@Singleton( name = "Workflow:service=com.sysavio.cms.ui.workflow.server.IResourceStatusService" )
@Local( IResourceStatusService.class )
public class
  ResourceStatusService
  implements IResourceStatusService
{
  /**
   * If this is still null when getSettingsService runs, that method falls back to a JNDI lookup.
   */
  @EJB
  private ISettingsService
    settingsService = null;

  /**
   * Replaced by a new object on each loadSettings call and null until the first one. Hosts,
   * credentials and thresholds are all read from here.
   */
  private GeoRedundancyPortletSettings
    settings = null;

  /**
   * The pattern matches the strings built by getLastSyncDate and getLastGeoRsyncDate, which put a
   * space between the first ten characters and the rest.
   */
  private SimpleDateFormat
    sdf;

  /**
   * Volatile, so a snapshot written by the refresh thread is seen by getCache callers without
   * locking. If loadSettings or getData throws, the previous snapshot stays in place.
   */
  private volatile GeoRedundancyPortletData
    cache;

  /**
   * Written by the refresh thread before loadSettings runs. It supplies the database host list and
   * the Elasticsearch host override. It is null when geo.conf is missing or unreadable.
   */
  private Properties geoProps;

  public
    ResourceStatusService
    ()
    {
      super();
      // The field's null initializer runs before the constructor body, so this assignment is the
      // one that remains.
      nodeMap = new HashMap<String, GeoRedundancyPortletRecord>();
      sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
      // Parsed Elasticsearch timestamps are read as local server time. Lag is then the current
      // time minus that instant.
      sdf.setTimeZone( TimeZone.getDefault() );

      // refreshes the cached status every 30 seconds
      Thread thread = new Thread()
      {
        public void run()
        {
          // Sleeps before the first refresh, so the cache stays null for about 30 seconds after
          // construction. An interrupted sleep is logged and ends the thread.
          while ( true )
          {
            try
            {
              Thread.sleep( 30000 );
            }
            catch ( InterruptedException e )
            {
              logger.warn( e );
              return;
            }
            // The file is read again on every cycle, so edits to geo.conf take effect on the next
            // refresh. A null result skips the cycle and leaves the cache unchanged.
            geoProps = ResourceStatusService.readGCProperties();
            if ( geoProps != null )
            {
              try
              {
                // Settings are loaded first because getData reads settings. If a numeric key is
                // missing, Integer.parseInt throws, the cycle stops here, and the old cache is
                // kept.
                loadSettings();
                cache = getData();
              }
              catch ( Exception e )
              {
                // Exceptions are logged and the loop continues, so a bad cycle does not stop later
                // refreshes.
                logger.warn( e.getStackTrace(), e );
              }

            }
          }
        }
      };
      thread.start();
      // Kept so stopRefresh can interrupt the thread. An interrupt that arrives during a refresh
      // is seen by the next sleep, which throws at once while the interrupt flag is still set.
      refreshThread = thread;
    }

  private Thread refreshThread;

  @PreDestroy
  private void stopRefresh()
  {
    // Interrupting makes the sleep throw, so run returns and the thread ends when the container
    // destroys the bean.
    refreshThread.interrupt();
  }

  public GeoRedundancyPortletData getCache()
  {
    return cache;
  }

  public void setCache( GeoRedundancyPortletData cache )
  {
    // The next refresh cycle overwrites any value set here.
    this.cache = cache;
  }

  private final static Logger
    logger
      = Logger.getLogger( ResourceStatusService.class );

  /**
   * Keys under which setupProperties stores the values it copies from the datasource element.
   */
  private static final String
    KEY_CONNECTION_URL = "connection-url",
    KEY_USER_NAME = "user-name",
    KEY_PWD = "password";

  /**
   * Name of the property group requested from the settings service in loadSettings.
   */
  private static final String
    KEY_GEO_REDUNDANCY = "com.sysavio.georedundancy";

  /**
   * Keys read from geo.conf. Each domain adds two database hosts, and the secondary domain also
   * sets the Elasticsearch host.
   */
  private static final String
    KEY_PRIMARY_DOMAIN = "PRIMARY_DOMAIN",
    KEY_SECONDARY_DOMAIN = "SECONDARY_DOMAIN";


  private static final String
    STRING_MESSAGE = "message",
    STRING_SYNC_INDEX = "lastsyncindex";


  /**
   * setRecordReplicationStatus chooses thresholds by whether the record type contains
   * "Elasticsearch" or "Application". Database node names therefore fall through to the default
   * database thresholds.
   */
  private static final String
    NAME_ES = "Elasticsearch",
    NAME_APP = "Application",
    NAME_DB = "Database",
    STATUS_FAILED = "Failed",
    STATUS_DELAYED = "Delayed",
    STATUS_SUCCESS = "Successful";

  // last record per node name, used to log only when a node's status changes
  private HashMap<String, GeoRedundancyPortletRecord> nodeMap = null;

  /**
   * Returns true on a host running as a standby. getLagTime runs the lag query only in that case.
   */
  private String pgRecoveryQuery = "select pg_is_in_recovery();";


  /**
   * For have a single database on master ip
   */
  public void setDatabaseUserPass()
  {
    // Fixed database name, host and port, with credentials taken from environment variables.
    // System.getenv returns null for an unset variable. This replaces the master.ip value that
    // loadSettings read from the settings service.
    this.setDBInfo( "ttv", "dbserver", 25432, System.getenv( "DB_SU_USER_NAME" ), System.getenv( "DB_SU_USER_PASSWORD" ) );
  }

  private void setDBInfo( String dbName, String ip, int port, String user, String password )
  {
    // settings must already exist, so this is only reached from loadSettings after it has created
    // the object.
    settings.setDatabaseUser( user );
    settings.setDatabasePass( password );
    settings.setMasterIp( ip );
    settings.setDatabaseName( dbName );
    settings.setDatabasePort( port );
  }

  /**
   * Looks at the node at index temp. If any of its attribute values equals the datasource JNDI
   * name, it copies the text of the first connection-url, user-name and password child elements
   * into props. All three children must be present, because item(0) returns null when a tag is
   * absent.
   */
  private void setupProperties( Properties props, NodeList nList, int temp )
  {
    Node nNode = nList.item( temp );

    if ( nNode.getNodeType() == Node.ELEMENT_NODE )
    {
      for ( int i = 0; i < nNode.getAttributes().getLength(); i++ )
      {
        if ( "java:/neptune/datasource".equals( nNode.getAttributes().item( i ).getNodeValue() ) )
        {
          Element eElement = ( Element ) nNode;
          props.put( KEY_CONNECTION_URL, eElement.getElementsByTagName( "connection-url" ).item( 0 ).getTextContent() );
          props.put( KEY_USER_NAME, eElement.getElementsByTagName( "user-name" ).item( 0 ).getTextContent() );
          props.put( KEY_PWD, eElement.getElementsByTagName( "password" ).item( 0 ).getTextContent() );
          // Stops after the first matching attribute, so the three values are copied once per
          // node.
          break;
        }
      }
    }
  }

  public GeoRedundancyPortletSettings
    getSettings ()
  {
    // Null until loadSettings has run once.
    return settings;
  }

  /**
   * Loads the geo redundancy settings from the settings service.
   */
  public void
    loadSettings()
  {
    logger.debug( "Loading settings" );
    settings = new GeoRedundancyPortletSettings();
    // If the group is missing, the whole block is skipped and the new settings object keeps its
    // default values. If the group exists but a numeric key is absent, parseInt(null) throws and
    // the method stops with settings only partly filled.
    Map<String, String> geoRedundancy = getSettingsService().getProperties( KEY_GEO_REDUNDANCY );
    if ( geoRedundancy != null )
    {
      settings.setDatabaseOverride( geoRedundancy.get( "database.override" ) );
      settings.setSlaveIpQuery( geoRedundancy.get( "slave.ip.query" ) );
      settings.setLagQuery( geoRedundancy.get( "lag.query" ) );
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

    if ( geoProps != null && geoProps.getProperty( "SECONDARY_DOMAIN" ) != null )
    {
      // A SECONDARY_DOMAIN of X in geo.conf overrides elasticsearch.host with es.X.
      settings.setElasticSearchHost( "es." + geoProps.getProperty( "SECONDARY_DOMAIN" ) );
    }

    // Called last, so the fixed database name, host, port and environment credentials win over the
    // values from the settings service.
    this.setDatabaseUserPass();
  }

  private String
    getLagTime( String ip )
  {
    // Host comes from the argument, while port, database name and credentials come from settings.
    // A new DriverManagerDataSource is built for each call, so every query opens its own
    // connection.
    String
      urlDB = "jdbc:postgresql://" + ip + ":" + getSettings().getDatabasePort()
              + "/" + getSettings().getDatabaseName(),
      ts = "";
    Boolean
      rec = null;

    DriverManagerDataSource
      dataSource = new DriverManagerDataSource();

    dataSource.setDriverClassName( "org.postgresql.Driver" );
    dataSource.setUrl( urlDB );
    dataSource.setUsername( getSettings().getDatabaseUser() );
    dataSource.setPassword( getSettings().getDatabasePass() );

    try
    {
      JdbcTemplate
        jdbcTemplate = new JdbcTemplate( dataSource );

      rec = jdbcTemplate.queryForObject( pgRecoveryQuery, Boolean.class );

      // For a standby, the configured lag query is expected to return a duration like
      // HH:MM:SS.fff, which getDatabaseRecords parses. A primary returns an empty string, and the
      // caller skips it.
      if ( rec )
      {
        ts = jdbcTemplate.queryForObject( getSettings().getLagQuery(), String.class );
      }
      else
      {
        logger.debug( ip + " is not in recovery. " );
        ts = "";
      }
    }
    catch ( Exception e )
    {
      logger.warn( "Could not connect to " + urlDB, e );
      // Any failure, including a refused connection, yields 99:99:99. That converts to 356400000 +
      // 5940000 + 99000 = 362439000 ms. The host is reported as Failed unless its fail threshold
      // is above 362439 seconds.
      ts = "99:99:99.000";
    }

    return ts;
  }

  private long
    convertDurationToMilliseconds( String duration )
  {
    // Example: "01:02:03" gives 3600000 + 120000 + 3000 = 3723000 ms. Fewer than three fields
    // throws ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
    // getDatabaseRecords catches both and marks the host Failed.
    String
      date[] = duration.split( ":" );
    long
      hour = Long.parseLong( date[0] ),
      minute = Long.parseLong( date[1] ),
      second = Long.parseLong( date[2] );

    return TimeUnit.MILLISECONDS.convert( hour, TimeUnit.HOURS )
           + TimeUnit.MILLISECONDS.convert( minute, TimeUnit.MINUTES )
           + TimeUnit.MILLISECONDS.convert( second, TimeUnit.SECONDS );
  }

  /**
   * Static so the refresh thread can call it directly. Null means missing or unreadable, and the
   * caller treats that as a skipped cycle. The file uses key=value lines as parsed by
   * Properties.load.
   */
  public static Properties readGCProperties()
  {
    File
      file = new File( "/opt/sysavio/geo.conf" );

    if ( ! file.exists() )
    {
      logger.warn( "ERROR: Geo properties file (/opt/sysavio/geo.conf) doesn't exist." );
      return null;
    }

    Properties
      props = new Properties();

    try ( FileReader rd = new FileReader( file ) )
    {
      props.load( rd );
    }
    catch ( Exception ex )
    {
      logger.warn(
        "ERROR: Could not read Geo properties file (/opt/sysavio/geo.conf). " + ex.getMessage(), ex );
      return null;
    }
    return props;
  }

  protected String
    getLastSyncDate( String server, String index )
      throws IOException
  {
    String
      output = getLastRawSyncDate( server, index );

    // Takes the text after the first lastSyncDate":" up to the next quote. It then replaces the
    // character at index 10 with a space, turning yyyy-MM-ddTHH:mm:ss into the sdf pattern. A
    // missing key throws ArrayIndexOutOfBoundsException.
    output = output.split( "lastSyncDate\":\"" )[1].split( "\"" )[0];
    return output.substring( 0, 10 ) + " " + output.substring( 11, output.length() );
  }

  protected String
    getLastGeoRsyncDate( String server, String index )
      throws IOException
  {
    String
      output = getLastRawSyncDate( server, index );

    // Same extraction as getLastSyncDate but for lastGeoRsyncDate. getData also calls it just to
    // test whether the value is empty.
    output = output.split( "lastGeoRsyncDate\":\"" )[1].split( "\"" )[0];
    return output.substring( 0, 10 ) + " " + output.substring( 11, output.length() );
  }

  protected long
    getLastHistoryGeoSyncDate( String server, String index )
      throws IOException
  {
    String
      output = getLastRawSyncDate( server, index );

    output = output.split( "lastHistoryGeoSyncDate\":\"" )[1].split( "\"" )[0];
    // The value is parsed as a plain number. The caller subtracts it from the current time, so it
    // is used as milliseconds since the epoch.
    return Long.parseLong( output );
  }

  private String
    getLastRawSyncDate( String server, String index ) throws IOException
  {
    // Port 9200 is fixed, and only the host and index vary. Each getter sends its own request, so
    // one refresh makes four requests to the same index: two for Elasticsearch records, one for
    // the check in getData and one for application records.
    String
      url = "http://" + server + ":9200/" + index + "/_search";
    URL obj = new URL( url );
    HttpURLConnection con = ( HttpURLConnection ) obj.openConnection();
    // A request may take at most one refresh period.
    con.setConnectTimeout( 30000 );
    con.setReadTimeout( 30000 );
    con.setRequestMethod( "GET" );

    StringBuilder response = new StringBuilder();
    // A non-success HTTP status makes getInputStream throw IOException. Lines are joined without
    // separators, which the string splitting above does not need.
    try ( BufferedReader in = new BufferedReader( new InputStreamReader( con.getInputStream() ) ) )
    {
      String inputLine;
      while ( ( inputLine = in.readLine() ) != null )
      {
        response.append( inputLine );
      }
    }
    finally
    {
      con.disconnect();
    }

    return response.toString();
  }

  public List<GeoRedundancyPortletRecord>
    getElasticSearchRecords()
  {
    List<GeoRedundancyPortletRecord>
      records = new ArrayList<GeoRedundancyPortletRecord>();

    // Each fixed name decides, through its substring, which date getAndAddElasticSearchRecord
    // reads.
    getAndAddElasticSearchRecord( records, "Elasticsearch (Content and Work Orders)" );
    getAndAddElasticSearchRecord( records, "Elasticsearch (Work Order History)" );
    return records;
  }

  private void
    getAndAddElasticSearchRecord(
      List<GeoRedundancyPortletRecord> records,
      String nodeName )
  {
    GeoRedundancyPortletRecord
      record = new GeoRedundancyPortletRecord();
    record.setMessage( STRING_MESSAGE );
    record.setNodeName( nodeName );
    Integer
      currentStatus;

    // The level from the previous refresh is used only to decide whether to log a status change. A
    // node seen for the first time counts as 0.
    if ( nodeMap.get( record.getNodeName() ) != null )
    {
      currentStatus = nodeMap.get( record.getNodeName() ).getReplicationStatusLevel();
    }
    else
    {
      currentStatus = 0;
    }
    long
      lastSuccSyncLongDate = 0;
    try
    {
      String
        esHost = getSettings().getElasticSearchHost();
      if ( nodeName.contains( "Content and Work Orders" ) )
      {
        lastSuccSyncLongDate = sdf.parse( getLastSyncDate( esHost, STRING_SYNC_INDEX ) ).getTime();
      }
      else if ( nodeName.contains( "Work Order History" ) )
      {
        lastSuccSyncLongDate = getLastHistoryGeoSyncDate( esHost, STRING_SYNC_INDEX );
      }
    }
    catch ( Exception e )
    {
      // On any failure, or if the name matches neither branch, lastSuccSyncLongDate stays 0. The
      // lag then equals the current epoch milliseconds, which forces Failed.
      logger.error( e.getStackTrace(), e );
    }

    long
      lagMilliseconds = new Date().getTime() - lastSuccSyncLongDate;

    setRecordReplicationStatus( record, lagMilliseconds, currentStatus, NAME_ES );
    if ( lastSuccSyncLongDate != 0 )
    {
      record.setLastSuccessfulSync( GlobalDateFormatUtil.formatDateTime( new Date( lastSuccSyncLongDate ) ) );
    }
    else
    {
      // When no sync date was read, this replaces the failure time that setRecordReplicationStatus
      // set (epoch 0, now minus lag) with the current time.
      record.setSyncFailureTime( GlobalDateFormatUtil.formatDateTime( new Date() ) );
    }
    records.add( record );
    nodeMap.put( record.getNodeName(), record );
  }

  public List<GeoRedundancyPortletRecord>
    getApplicationRecords()
  {
    List<GeoRedundancyPortletRecord>
      records = new ArrayList<GeoRedundancyPortletRecord>();
    Date
      lastSuccessfulGeoRsync = null;
    // Always starts at 0 and is not read from nodeMap.
    Integer
      currentStatus = 0;
    GeoRedundancyPortletRecord
      record = new GeoRedundancyPortletRecord();
    record.setMessage( STRING_MESSAGE );
    record.setNodeName( NAME_APP );

    try
    {
      lastSuccessfulGeoRsync = sdf.parse( getLastGeoRsyncDate( getSettings().getElasticSearchHost(), STRING_SYNC_INDEX ) );
    }
    catch ( Exception e )
    {
      logger.error( e.getStackTrace(), e );
    }
    // If the date could not be read or parsed, the record is still added but without a status or
    // sync time.
    if ( lastSuccessfulGeoRsync != null )
    {
      long
        lagMilliseconds = new Date().getTime() - lastSuccessfulGeoRsync.getTime();
      setRecordReplicationStatus( record, lagMilliseconds, currentStatus, NAME_APP );
      record.setLastSuccessfulSync( GlobalDateFormatUtil.formatDateTime( lastSuccessfulGeoRsync ) );
    }
    records.add( record );
    nodeMap.put( record.getNodeName(), record );
    return records;
  }

  protected List<GeoRedundancyPortletRecord>
    getDatabaseRecords()
  {
    List<GeoRedundancyPortletRecord>
      records = new ArrayList<GeoRedundancyPortletRecord>();
    List<String>
      list = new ArrayList<String>();

    // Each domain present adds db1. and db2. hosts, for example PRIMARY_DOMAIN=X gives db1.X and
    // db2.X. That is up to four hosts, or none when geoProps is null.
    if ( geoProps != null )
    {
      if ( geoProps.getProperty( KEY_PRIMARY_DOMAIN ) != null )
      {
        list.add( "db1." + geoProps.getProperty( KEY_PRIMARY_DOMAIN ) );
        list.add( "db2." + geoProps.getProperty( KEY_PRIMARY_DOMAIN ) );
      }
      if ( geoProps.getProperty( KEY_SECONDARY_DOMAIN ) != null )
      {
        list.add( "db1." + geoProps.getProperty( KEY_SECONDARY_DOMAIN ) );
        list.add( "db2." + geoProps.getProperty( KEY_SECONDARY_DOMAIN ) );
      }
    }

    for ( String childIp : list )
    {
      GeoRedundancyPortletRecord
        record = new GeoRedundancyPortletRecord();

      record.setMessage( STRING_MESSAGE );
      record.setNodeName( NAME_DB + " (" + childIp + ")" );
      Integer
        currentStatus;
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
        String
          lagTime = getLagTime( childIp );

        if ( lagTime == null || lagTime.isEmpty() )
        {
          // An empty lag means the host is not in recovery. No record is added and nodeMap keeps
          // its previous entry for that host.
          continue;
        }
        long
          lagMilliseconds = convertDurationToMilliseconds
            ( lagTime.split( "\\." )[0] );
        setRecordReplicationStatus( record, lagMilliseconds, currentStatus, NAME_DB + " (" + childIp + ")" );

        long
          lastSuccSyncLongDate = new Date().getTime() - lagMilliseconds;

        record.setLastSuccessfulSync( GlobalDateFormatUtil.formatDateTime( new Date( lastSuccSyncLongDate ) ) );
      }
      catch ( Exception e )
      {
        // Parse failures mark the host Failed with the current time. The warning is logged only if
        // the previous level was not already 2.
        record.setReplicationStatus( STATUS_FAILED );
        record.setReplicationStatusLevel( 2 );
        record.setSyncFailureTime( GlobalDateFormatUtil.formatDateTime( new Date() ) );
        if ( currentStatus != 2 )
        {
          logger.warn( "Replication status for Database " + childIp + " is Failed. ", e );
        }
      }
      nodeMap.put( record.getNodeName(), record );
      records.add( record );
    }
    return records;
  }

  private void
    setRecordReplicationStatus(
      GeoRedundancyPortletRecord record,
      Long lagMilliseconds,
      Integer currentStatus,
      String recordType )
  {

    long
      thresholdSecondsFail, thresholdSecondsWarn;
    if ( recordType.contains( "Elasticsearch" ) )
    {
      thresholdSecondsFail = getSettings().getThresholdSecondsFailEs();
      thresholdSecondsWarn = getSettings().getThresholdSecondsWarnEs();
    }
    else if ( recordType.contains( "Application" ) )
    {
      thresholdSecondsFail = getSettings().getThresholdSecondsFailApp();
      thresholdSecondsWarn = getSettings().getThresholdSecondsWarnApp();
    }
    else
    {
      thresholdSecondsFail = getSettings().getThresholdSecondsFail();
      thresholdSecondsWarn = getSettings().getThresholdSecondsWarn();
    }

    // status levels: 2 = failed, 1 = delayed, 0 = successful
    if ( lagMilliseconds > ( 1000 * thresholdSecondsFail ) )
    {
      record.setReplicationStatus( STATUS_FAILED );
      record.setReplicationStatusLevel( 2 );
      Date
        syncFailureTimeDate = new Date( new Date().getTime() - lagMilliseconds );
      record.setSyncFailureTime( GlobalDateFormatUtil.formatDateTime( syncFailureTimeDate ) );
      if ( currentStatus != 2 )
      {
        logger.warn( String.format( "Replication status for %s is Failed. ", recordType ) );
      }
    }
    else if ( lagMilliseconds > ( 1000 * thresholdSecondsWarn ) )
    {
      record.setReplicationStatusLevel( 1 );
      record.setReplicationStatus( STATUS_DELAYED );
      if ( currentStatus != 1 )
      {
        logger.warn( String.format( "Replication status for %s is Delayed. ", recordType ) );
      }
    }
    else
    {
      record.setReplicationStatusLevel( 0 );
      record.setReplicationStatus( STATUS_SUCCESS );
    }
  }

  public GeoRedundancyPortletData
    getData()
  {
    List<GeoRedundancyPortletRecord>
      records = new ArrayList<GeoRedundancyPortletRecord>();

    try
    {
      // Each group has its own try, so a failure in one does not drop the records already
      // gathered. This result replaces the initial empty list.
      records = getDatabaseRecords();
    }
    catch ( Exception e )
    {
      logger.warn( e.getStackTrace(), e );
    }

    try
    {
      records.addAll( getElasticSearchRecords() );
    }
    catch ( Exception e )
    {
      logger.warn( e.getStackTrace(), e );
    }

    try
    {
      // Application records are added only when lastGeoRsyncDate is present and non-empty. A
      // missing key throws here and is logged, and the group is skipped.
      if ( ! getLastGeoRsyncDate( getSettings().getElasticSearchHost(), STRING_SYNC_INDEX ).isEmpty() )
      {
        records.addAll( getApplicationRecords() );
      }
    }
    catch ( Exception e )
    {
      logger.warn( e.getStackTrace(), e );
    }

    GeoRedundancyPortletData
      data = new GeoRedundancyPortletData( records );
    // The settings are attached so the snapshot carries the thresholds that produced its levels.
    data.setSettings( settings );
    return data;
  }

  private ISettingsService
    getSettingsService()
  {
    if ( settingsService == null )
    {
      // Looks up the bean by JNDI name only when container injection has left the field null. The
      // result is kept for later calls.
      settingsService = InjectionUtil.injectInstance( "cms/SettingsService/local", ISettingsService.class );
    }
    return settingsService;
  }

}
