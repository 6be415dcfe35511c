/*
 * Builds series and season lookup data for an episode title by running native SQL over the title
 * and metadata tables, picking Oracle or PostgreSQL syntax from the Hibernate dialect. The single
 * instance reads two configured XPaths, one for the series identifier and one for the season
 * identifier, once at construction. It validates them and then embeds them in every series query.
 * getAllSeriesInfos first reads the episode's linked series document and season asset, then lists
 * every series document of the partner with its seasons and fills the UISeriesInfo lookups.
 * getTitleId maps a metadata document id back to a title id, and all queries use the session
 * factory's current session.
 */
package com.sysavio.cms.portal.content.server.title.series;

import com.sysavio.cms.portal.content.client.title.model.series.UISeasonInfo;
import com.sysavio.cms.portal.content.client.title.model.series.UISeriesInfo;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.impl.SessionFactoryImpl;

public class SeriesFieldsBuilder {
	private static final Logger				logger = Logger.getLogger(SeriesFieldsBuilder.class);
	/**
	 * Starts empty and is filled from configuration; construction fails if it is still empty, and
	 * both dialects append it directly after '/ECMFSpec/Series', so it is expected to start with a
	 * path separator.
	 */
	private String							seriesIdFldXpath = "";
	private String							seasonIdFldXpath = "";
	
	/**
	 * Matched case-insensitively against the keys of the preference map in
	 * readXpathsForSeriesIdentifiers.
	 */
	public static String					SERIES_ID_XPATH = "series_identifier";
	public static String					SEASON_ID_XPATH = "season_identifier";

	
	private static SeriesFieldsBuilder		instance;

	/**
	 * The first call reads and validates the configuration; if the constructor throws, instance
	 * stays null and the next call tries again.
	 */
	public static synchronized SeriesFieldsBuilder getInstance() {
		if (instance == null) {
			instance = new SeriesFieldsBuilder();
		}
		return instance;
	}
	
	private SeriesFieldsBuilder() {
		readXpathsForSeriesIdentifiers();
	}
	
	/**
	 * Any failure is logged and rethrown as IllegalStateException, so callers only see that one
	 * type from here.
	 */
	protected SessionFactory getSessionFactory() {
		try {
			return HibernateContext.getContext().getSessionFactory();
		} catch (Exception e) {
			logger.error("Could not get SessionFactory", e);
			throw new IllegalStateException("Could not get SessionFactory");
		}
		
	}
	
	private boolean isOracle() {
		// The cast requires the factory to be a SessionFactoryImpl; any dialect class name without
		// "Oracle" falls through to the PostgreSQL SQL.
		return ((SessionFactoryImpl) getSessionFactory()).getDialect().getClass().getName().contains("Oracle");	
	}

    /** 
     * This will construct SQL for getting all the Series information of PPM titles for certain Partner ID
     *
     * We will get information about each Series and its associated Seasons and also map them to Titles.
     */
    private String getSqlForSeriesInfo(Long partnerId) { 
    	 return isOracle() ? getOracleSqlForSeriesInfo(partnerId) : getPostgresSqlForSeriesInfo(partnerId);
    }
    
    private String getPostgresSqlForSeriesInfo(Long partnerId) { 
    	// Cuts the season XPath down to the part from "Fields" on, making it relative to a Season
    	// element; for example "/X/Fields/Y" becomes "Fields/Y". If "Fields" is absent, indexOf
    	// gives -1 and substring throws.
    	int n = seasonIdFldXpath.indexOf("Fields");
    	String sField = seasonIdFldXpath.substring(n);
    	
    	logger.info("seasonIdFldXpath=" + seasonIdFldXpath);
    	logger.info("sField=" + sField);
       
        // One row per (series document, season) pair: title id, document id, series identifier
        // text, season assetId and season identifier text. The lateral join unnests every Season
        // element, and the left join on 1=1 keeps series without seasons as a single row with
        // nulls in the last two columns. Only documents with a Series assetId and titles whose
        // status is not 5 are returned.
        String queryFormatStr = "SELECT t.id_, t.mdmdocid  as SeriesAssetID, cast((xpath('/ECMFSpec/Series%s/text()', document))[1] as text) SeriesID, xtab.seasonassetid, xtab.field1 "
        		+ "FROM wfs.pmm_title t, wfs.mdm_metadata m left outer join lateral "
        		+ "(select cast(cast((xpath('@assetId', season))[1] as text) as bigint) seasonassetid, cast(unnest(xpath('%s/text()', season)) as text) field1 from "
        		+ "( (select unnest(xpath('/ECMFSpec/Series/Season', m.document)) season) )) xtab on 1=1 "
        		+ "WHERE t.mdmdocid = m.document_id AND xmlexists('/ECMFSpec/Series/@assetId' passing m.document) AND t.partner_id = %d AND t.titlestatusid <> 5";
        
        
        // Placeholders are filled in order: series XPath, relative season XPath, then partner id.
        String queryStr = String.format(queryFormatStr, this.seriesIdFldXpath, sField, partnerId);
        logger.info("queryStr = " + queryStr);
        
        return queryStr;
    }


    /**
     * Same result columns as the PostgreSQL form, using extractValue and XMLTABLE; titles are
     * joined by the document's documentId attribute instead of a document_id column, and season
     * values are read into a column of at most 4000 characters.
     */
    private String getOracleSqlForSeriesInfo(Long partnerId) { 
    	int n = seasonIdFldXpath.indexOf("Fields");
    	String sField = seasonIdFldXpath.substring(n);
    	
        StringBuilder s = new StringBuilder("SELECT");
        s.append(" t.id_,");
        s.append(" t.mdmdocid  as SeriesAssetID,"); 
        s.append(" extractValue(m.object_value,'/ECMFSpec/Series" + seriesIdFldXpath + "') as SeriesID,");
        s.append(" xtab.seasonassetid,");
        s.append(" xtab.field1");

        s.append(" FROM pmm_title t,");
        s.append("mdm_metadata m left outer join");
        s.append(" XMLTABLE('/ECMFSpec/Series/Season' passing m.object_value");
        s.append(" COLUMNS SEASONASSETID NUMBER PATH '@assetId',");
        s.append("FIELD1 VARCHAR2(4000) PATH '" + sField + "'");
        s.append(") xtab");
        s.append(" on 1=1");
        s.append(" WHERE");
        s.append(" t.mdmdocid = extractvalue(m.object_value, '/ECMFSpec/@documentId')");
        s.append(" AND xmlexists('/ECMFSpec/Series/@assetId' passing m.object_value)");
        s.append(" AND t.partner_id = " + partnerId); 
        s.append(" AND t.titlestatusid <> 5");
        
        return s.toString();
    }

    /**
	 * Get the series information such as series title name, ID etc..
	 *  
	 * @return - Series information
     */
    @Transactional
	public UISeriesInfo getAllSeriesInfos(Long episodeTitleId, Long partnerId) {
    	
    	UISeriesInfo uiSeriesInfo = new UISeriesInfo();
    	// The configured XPaths travel with the result so the caller knows which fields the
    	// identifier values came from.
    	uiSeriesInfo.setSeriesFieldXpath(this.seriesIdFldXpath);
    	uiSeriesInfo.setSeasonFieldXpath(this.seasonIdFldXpath);

        // set the current titles information
        setAssociatedSeriesInfo(episodeTitleId, uiSeriesInfo);
        // Null when the episode's document has no seriesDocumentId attribute; then no row is
        // marked as the associated series.
        Long associatedDocId = uiSeriesInfo.getAssociatedSeriesDocId();

        String sql = getSqlForSeriesInfo(partnerId);
        Session session = getSessionFactory().getCurrentSession();
        SQLQuery query = session.createSQLQuery(sql);

        try {
            List queryResults = query.list();
            
            // A series with N seasons arrives as N rows, and the query has no ORDER BY, so "first
            // seen" below depends on database row order.
            for (Object[] arr : (List<Object[]>) queryResults) {
            	Long seriesTitleId = Long.valueOf(arr[0].toString());
            	String seriesFldValue = null;
            	Long seriesAssetId = Long.valueOf(arr[1].toString());
            	
            	if (arr[2] != null) {
            		seriesFldValue = arr[2].toString();
            	} else {
            		// Rows without a series identifier are dropped entirely, so neither the series
            		// nor its seasons reach any lookup.
            		continue; // ignore empty series value
            	}
            	
            	boolean isAssociatedTitle = false;
            	// map the associated series title
            	if (associatedDocId != null && associatedDocId.equals(seriesAssetId)) {
                	uiSeriesInfo.setSeriesTitleId(seriesTitleId);
                	isAssociatedTitle = true;
            	}
            	
            	// prevent duplicate series titles with same Ids/name
            	// also exclude associated title since we already mapped it above
            	Long mappedId = (Long) uiSeriesInfo.getSeriesAssetIdLookup().get(seriesFldValue);
            	// An identifier already mapped to a different asset marks this row as a duplicate
            	// and skips it, unless it is the episode's own series. Example: "A" mapped to
            	// asset 10, then a row for asset 20 with "A" is skipped unless 20 is the
            	// associated document.
            	if (mappedId != null 
            			&& mappedId.longValue() != seriesAssetId.longValue() 
            			&& !isAssociatedTitle) {
            		        	logger.warn("Duplicate series title found for " + seriesFldValue + " Ignoring title id " + seriesTitleId);
            		continue;
            	}
            	
            	Long seasonAssetId = null;
            	String seasonFldValue = null;
            	if (arr[3] != null) {
            		seasonAssetId = Long.valueOf(arr[3].toString()); 
            	} 
            	
            	if (arr[4] != null) {
            		seasonFldValue = arr[4].toString();
            	}
            
            	
            	// A season is recorded only when both its asset id and its identifier text are
            	// present, so rows from the outer join's null side add nothing here.
            	if (seasonAssetId != null && seasonFldValue != null) {
                	UISeasonInfo season = new UISeasonInfo();
                	season.setAssetId(seasonAssetId);
                	season.setFieldValue(seasonFldValue);
                	
                	List<UISeasonInfo> seasons = (List<UISeasonInfo>) uiSeriesInfo.getSeasonsLookUp().get(seriesAssetId);
                	if (seasons == null) {
                		seasons = new ArrayList<UISeasonInfo>();
                	}
                	seasons.add(season);
                	// The put is needed because a newly created list is not yet in the map.
                	uiSeriesInfo.getSeasonsLookUp().put(seriesAssetId, seasons);
                	
            	}
            	
            	// Only the first asset seen for an identifier is stored; an associated series that
            	// passed the duplicate check still leaves an earlier mapping in place, while its
            	// seasons go under its own asset id.
            	if (uiSeriesInfo.getSeriesAssetIdLookup().get(seriesFldValue) == null) {
            		uiSeriesInfo.getSeriesAssetIdLookup().put(seriesFldValue, seriesAssetId);
            	}
            }
        } catch (HibernateException e) {
            throw e;
        }
        return uiSeriesInfo;
    }
    
    @Transactional
    private void setAssociatedSeriesInfo(Long episodeTitleId, UISeriesInfo uiSeriesInfo) {

        String sql = getSqlForSeriesId(episodeTitleId);
        Session session = getSessionFactory().getCurrentSession();
        SQLQuery query = session.createSQLQuery(sql);

        try {
            List queryResults = query.list();
            // Each row overwrites both associated values, so with several rows the last one
            // decides.
            for (Object[] arr : (List<Object[]>) queryResults){
            	Long titleId = Long.valueOf(arr[0].toString());
            	Long seriesAssetId = null;
            	Long seasonAssetId = null;
            	
            	if (arr[1] != null) {
            		seriesAssetId = Long.valueOf(arr[1].toString());
            	}
            	if (arr[2] != null) {
            		seasonAssetId = Long.valueOf(arr[2].toString());
            	}
            	
            	uiSeriesInfo.setAssociatedSeriesDocId(seriesAssetId);
            	uiSeriesInfo.setAssociatedSeasonAssetId(seasonAssetId);
            }
            // A missing title, a title with status 5 or one without metadata gives no rows and
            // aborts getAllSeriesInfos before the partner query runs.
            if (queryResults.isEmpty()) {
            	throw new RuntimeException("Title ID = " + episodeTitleId + " do not exists.");
            }
            
        } catch (HibernateException e) {
            throw e;
        }
    }


    /** 
     * This will construct SQL for getting Series information of PPM title
     *
     * SeriesId of PPM title.
     */
    private String getSqlForSeriesId(Long episodeTitleId) {  

    	return isOracle() ? getOracleSqlForSeriesId(episodeTitleId) : getPostgresSqlForSeriesId(episodeTitleId);
    }
    
    private String getPostgresSqlForSeriesId(Long episodeTitleId) {  
    	
    	// Reads the episode document's root seriesDocumentId and seasonAssetId attributes as text;
    	// an absent attribute yields null, and a non-numeric value later fails in Long.valueOf.
    	String queryFormatStr = "select t.id_,  cast((xpath('/ECMFSpec/@seriesDocumentId', document))[1] as text) seriesDocumentId, "
    			+ "cast((xpath('/ECMFSpec/@seasonAssetId', document))[1] as text) seasonAssetId "
    			+ "from wfs.pmm_title t, wfs.mdm_metadata m where t.mdmdocid = m.document_id and t.titlestatusid <> 5 and t.id_ =  %d";
    	
		String queryStr = String.format(queryFormatStr, episodeTitleId);
		logger.info("queryStr=" + queryStr);
    	
    	return queryStr;
    }

    
    private String getOracleSqlForSeriesId(Long episodeTitleId) {  

        StringBuilder s = new StringBuilder("SELECT");
        s.append(" t.id_,");
        // Oracle form of the same two root attributes, joined through the documentId attribute.
        s.append(" extractValue(m.object_value,'/ECMFSpec/@seriesDocumentId') as seriesDocumentId,");
        s.append(" extractValue(m.object_value,'/ECMFSpec/@seasonAssetId') as seasonAssetId");
        s.append(" FROM pmm_title t,");
        s.append("mdm_metadata m");
        s.append(" WHERE");
        s.append(" t.mdmdocid = extractvalue(m.object_value, '/ECMFSpec/@documentId')");
        s.append(" AND t.titlestatusid <> 5");
        s.append(" AND t.id_ = " + episodeTitleId);
        return s.toString();
    }
    
    @Transactional
    public Long getTitleId(Long documentId) {  
		 String sql = getSqlForTitleId(documentId);
        Session session = getSessionFactory().getCurrentSession();
        SQLQuery query = session.createSQLQuery(sql);
        // Stays null when no row matches; with several rows the last id wins, and a null row
        // returns whatever was read before it.
        Long titleId = null;
        
        try {
            List queryResults = query.list(); 
            if (queryResults.size() > 1) {
            	logger.info("There are more than one titles with documentId=" + documentId);
            }
            for (Object o : queryResults) {
            	if ( o == null ) {
            		return titleId;
            	}
            	titleId = Long.valueOf(o.toString());
            }
        } catch (HibernateException e) {
            throw e;
        }
        return titleId;
    }
    
    private String getSqlForTitleId(Long documentId) {  
        StringBuilder s = new StringBuilder("SELECT");
        s.append(" t.id_");
        s.append(" FROM pmm_title t");
        // Unlike the series queries, this one has no title status filter, so titles of every
        // status match.
        s.append(" WHERE t.mdmDocId = " + documentId);
        return s.toString();
    }
 

	
	/***
	 * When the service is instantiated for the first time, read the xpaths for series identifiers
	 * from the properties configuration file and store them in fields. If any invalid xpath
	 * was found, then we will throw a RunTimeException for system admin to re-configure the
	 * properties configuration file.
	 */
    private void readXpathsForSeriesIdentifiers() {
    	
		PreferenceProvider     parmsConfFile = new PreferenceProvider();
		// Keys other than the two identifier names are ignored; a null map leaves both paths
		// empty.
		Map<String, String>    defParms = parmsConfFile.getSeriesIdentifiers();
		
		if (defParms != null) {
			Object[] keys = defParms.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
		    	String key = (String) keys[i];
			    String value = (String) defParms.get(key);
			    
			    if (key.equalsIgnoreCase(SERIES_ID_XPATH)) {
			    	seriesIdFldXpath = value;
			    } else if (key.equalsIgnoreCase(SEASON_ID_XPATH)) {
			    	seasonIdFldXpath = value;
			    }
			}
		}
		
		// Are both XPaths for Series and Season properly set?
		if ((seriesIdFldXpath.isEmpty()) || (seasonIdFldXpath.isEmpty())) {
			throw new RuntimeException("Error reading property file for Series identifier xpaths.");
		} else { // validate the xpath on series static structure list
			this.validateXpath(seriesIdFldXpath);
			this.validateXpath(seasonIdFldXpath);
		}
    		
    }

    private void validateXpath(String xpath) {
    	// Only the part from "/Fields" on is checked against the data type mapping; a path without
    	// "/Fields" passes with no check.
    	int ndx = xpath.indexOf("/Fields");
        if (ndx >= 0) {
        	String fldXpath = xpath.substring(ndx).trim();
        	String type = DataTypeMappingReader.getInstance().determineDataType(fldXpath); 
        	if (type == null) {
        		throw new RuntimeException("Invalid xpath in seriesidentifiers.properties.");
        	}
        } 
    }
}
