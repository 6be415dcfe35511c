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
import org.hibernate.SessionFactory;

/**
 * Constructs series information.
 *
 */

public class SeriesFieldsBuilder {
    
    private static final Logger logger = Logger.getLogger(SeriesFieldsBuilder.class);
    private String seriesIdFldXpath = "";
    private String seasonIdFldXpath = "";
    
    // public constants
    public static String SERIES_ID_XPATH = "series_identifier";
    public static String SEASON_ID_XPATH = "season_identifier";
    
    private static SeriesFieldsBuilder instance;

    /**
     * The lazy singleton is created under the class lock. The properties are read only once, by
     * the first successful call.
     */
    public synchronized static SeriesFieldsBuilder getInstance() {
        if (instance == null) {
            instance = new SeriesFieldsBuilder();
        }
        return instance;
    }

    /**
     * If reading fails, the constructor throws and instance stays null, so the next getInstance
     * call tries again.
     */
    private SeriesFieldsBuilder() {
        // read the fields from property file
        readXpathsForSeriesIdentifiers();

    }

    /**
     * Any failure is logged with its cause and rethrown as IllegalStateException without that
     * cause.
     */
    protected SessionFactory getSessionFactory() {
        try {
            return HibernateContext.getContext().getSessionFactory();
        } catch (Exception e) {
            logger.error("Could not get SessionFactory", e);
            throw new IllegalStateException("Could not get SessionFactory");
        }
    }
    
    /**
     * Returns the native sql string for all series title info.
     * @param partnerId = the partner id
     * @return the query string
     */
    private String getSqlForSeriesInfo(Long partnerId) {
        

        // The season xpath must contain "Fields". The XMLTABLE column path starts there and is
        // read relative to each Season node. For example, "/Season/Fields/Code" gives
        // "Fields/Code".
        int n = seasonIdFldXpath.indexOf("Fields");
        String sField = seasonIdFldXpath.substring(n);
        
        StringBuilder s = new StringBuilder("SELECT");
        s.append(" t.id_,");
        s.append(" t.mdmdocid  as SeriesAssetID,");
        // The series xpath is appended right after "/ECMFSpec/Series", so it has to begin with
        // "/".
        s.append(" extractValue(m.object_value,'/ECMFSpec/Series" + seriesIdFldXpath + "') as SeriesID,");
        s.append(" xtab.seasonassetid,");
        s.append(" xtab.field1");
        s.append(" FROM pmm_title t,");
        s.append("mdm_metadata m,");
        s.append(" XMLTABLE('/ECMFSpec/Series/Season' passing m.object_value");
        s.append(" COLUMNS SEASONASSETID NUMBER PATH '@assetId',");
        s.append("FIELD1 VARCHAR2(4000) PATH '" + sField + "'");
        s.append(") xtab");
        s.append(" WHERE");
        s.append(" t.mdmdocid = extractvalue(m.object_value, '/ECMFSpec/@documentId')");
        // Only documents that carry a Series assetId count as series titles.
        s.append(" AND xmlexists('/ECMFSpec/Series/@assetId' passing m.object_value)");
        s.append(" AND t.partner_id = " + partnerId);
        s.append(" AND t.titlestatusid <> 5");

        return s.toString();
    }

    /**
     * get all series info for a partner.
     * Also includes associated series document id and associated season asset id for this title
     * if provided.
     * 
     * @param episodeTitleId - the episode title id
     * @param partnerId - the partner id
     * @return the UISeriesInfo object.
     */
    @Transactional
    public UISeriesInfo getAllSeriesInfos(Long episodeTitleId, Long partnerId) {
        
        UISeriesInfo retVal = new UISeriesInfo();
        // The configured xpaths go back to the caller alongside the lookups.
        retVal.setSeriesFieldXpath(this.seriesIdFldXpath);
        retVal.setSeasonFieldXpath(this.seasonIdFldXpath);
        
        // get any series and season associated to this title.
        setAssociatedSeriesInfo(episodeTitleId, retVal);
        // This is null when the title has no series document.
        Long associatedDocId = retVal.getAssociatedSeriesDocId();


        SQLQuery query = getSessionFactory().getCurrentSession().createSQLQuery(getSqlForSeriesInfo(partnerId));
        try {
            List<Object[]> queryResults = query.list();
            for (Object[] arr : queryResults) {
                // Column indexes follow the SELECT order: id_, SeriesAssetID, SeriesID,
                // seasonassetid, field1.
                Long seriesTitleId = Long.valueOf(arr[0].toString());
                String seriesFldValue = null;
                Long seriesAssetId = Long.valueOf(arr[1].toString());
                boolean isAssociatedTitle = false;
                // Rows whose series identifier value is null are dropped entirely, including their
                // seasons.
                if (arr[2] != null) {
                    seriesFldValue = arr[2].toString();
                    if (associatedDocId != null && associatedDocId.equals(seriesAssetId)) {
                        retVal.setSeriesTitleId(seriesTitleId);
                        isAssociatedTitle = true;
                    }
                    Long mappedId = retVal.getSeriesAssetIdLookup().get(seriesFldValue);
                    // A second series with the same identifier value under a different asset id is
                    // skipped. The title's own associated series is the exception and still gets
                    // its seasons recorded.
                    if (mappedId != null && (mappedId.longValue() != seriesAssetId.longValue()) && !isAssociatedTitle) {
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

                    // A season is listed only when both its asset id and its field value are
                    // present.
                    if (seasonAssetId != null && seasonFldValue != null) {
                        UISeasonInfo season = new UISeasonInfo();
                        season.setAssetId(seasonAssetId);
                        season.setFieldValue(seasonFldValue);
                        // XMLTABLE yields one row per season, so the same series comes back in
                        // several rows. Its seasons accumulate under its asset id.
                        List<UISeasonInfo> seasons = retVal.getSeasonsLookUp().get(seriesAssetId);
                        if (seasons == null) {
                            seasons = new ArrayList<UISeasonInfo>();
                        }
                        seasons.add(season);
                        retVal.getSeasonsLookUp().put(seriesAssetId, seasons);
                    }
                    // The first asset id seen for an identifier value stays in the lookup and is
                    // never overwritten.
                    if (retVal.getSeriesAssetIdLookup().get(seriesFldValue) != null) {
                        continue;
                    }
                    retVal.getSeriesAssetIdLookup().put(seriesFldValue, seriesAssetId);

                }
            }

        } catch (HibernateException e) {
            throw e;
        }


        return retVal;

    }
    
    /**
     * Sets any series info associated to this title id.
     * @param titleId - the title id
     * @param info - the UISeriesInfo object
     */
    @Transactional
    private void setAssociatedSeriesInfo(Long titleId, UISeriesInfo info) {

        SQLQuery query = getSessionFactory().getCurrentSession().createSQLQuery(getSqlForSeriesId(titleId));
        try {
            List<Object[]> queryResults = query.list();
            for (Object[] arr : queryResults) {
                Long.valueOf(arr[0].toString());
                Long seriesAssetId = null;
                Long seasonAssetId = null;
                if (arr[1] != null) {
                    seriesAssetId = Long.valueOf(arr[1].toString());
                }
                if (arr[2] != null) {
                    seasonAssetId = Long.valueOf(arr[2].toString());
                }
                
                // When several rows come back, the last row's values win.
                info.setAssociatedSeriesDocId(seriesAssetId);
                info.setAssociatedSeasonAssetId(seasonAssetId);
            }
            // An unknown title, or one with status 5, makes getAllSeriesInfos fail here.
            if (queryResults.isEmpty()) {
                throw new RuntimeException("Title ID = " + titleId + " do not exists.");
            }

        } catch (HibernateException e) {
            throw e;
        }

    }
    
    /**
     * Returns the native sql string for the series and season ids associated to a title.
     * @param titleId = the title id
     * @return the query string
     */
    private String getSqlForSeriesId(Long titleId) {
        

        StringBuilder s = new StringBuilder("SELECT");
        s.append(" t.id_,");
        s.append(" extractValue(m.object_value,'/ECMFSpec/@seriesDocumentId') as seriesDocumentId,");
        s.append(" extractValue(m.object_value,'/ECMFSpec/@seasonAssetId') as seasonAssetId");
        s.append(" FROM pmm_title t,");
        s.append("mdm_metadata m");
        s.append(" WHERE");
        s.append(" t.mdmdocid = extractvalue(m.object_value, '/ECMFSpec/@documentId')");
        s.append(" AND t.titlestatusid <> 5");
        s.append(" AND t.id_ = " + titleId);

        return s.toString();
    }
    
    /**
     * Get the title id for an asset.
     * @param documentId - the document id
     * @return the title id.
     */
    @Transactional
    public Long getTitleId(Long documentId) {


        SQLQuery query = getSessionFactory().getCurrentSession().createSQLQuery(getSqlForTitleId(documentId));
        Long titleId = null;
        try {
            List<Object> queryResults = query.list();
            // The last non-null id is returned. A null row stops the scan and keeps the id found
            // before it. The result is null when there are no rows.
            if (queryResults.size() > 1) {
                logger.info("There are more than one titles with documentId=" + documentId);
            }
            for (Object o : queryResults) {
                if (o == null) {
                    break;
                }
                titleId = Long.valueOf(o.toString());
            }
        } catch (HibernateException e) {
            throw e;
        }


        return titleId;

    }   

    /**
     * Returns the native sql string for the title id of a document.
     * @param documentId = the document id
     * @return the query string
     */
    private String getSqlForTitleId(Long documentId) {
        

        StringBuilder s = new StringBuilder("SELECT");
        s.append(" t.id_");
        s.append(" FROM pmm_title t");
        // Unlike the other queries, this one does not exclude titles with status 5.
        s.append(" WHERE t.mdmDocId = " + documentId);

        return s.toString();
    }   
    
    /**
     * Read the series Id and season Id xpaths to be used from the properties file
     * and validate it.
     */
    private void readXpathsForSeriesIdentifiers() {
        
        // read the series title property file
        PreferenceProvider parmsConfFile = new PreferenceProvider();

        // get hashmap
        Map defParms = parmsConfFile.getSeriesIdentifiers();
        

        // A null map leaves both xpaths empty, so the check below throws.
        if (defParms != null) {
            // go thru the hashmap and get the members out
            Object[] keys = defParms.keySet().toArray();
            
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                String value  = (String) defParms.get(key);               
                // Keys match case-insensitively, and keys other than the two identifiers are
                // ignored.
                if (key.equalsIgnoreCase(SERIES_ID_XPATH)) {
                    this.seriesIdFldXpath = value;
                } else {
                    if (key.equalsIgnoreCase(SEASON_ID_XPATH)) {
                        this.seasonIdFldXpath = value;
                    }
                }
                
                
            }
            
        }
        // Both xpaths are required. Missing either one stops construction.
        if (seriesIdFldXpath.isEmpty() || seasonIdFldXpath.isEmpty()) {
            throw new RuntimeException("Error reading property file for Series identifier xpaths.");
        }
        
        //validate the xpaths in properties file
        validateXpath(this.seriesIdFldXpath);
        validateXpath(this.seasonIdFldXpath);
        
        
    }
    
    /**
     * Validates the xpath by checking its datatype only.
     * @param xpath - the xpath
     */
    private void validateXpath (String xpath) {
        // only the part from '/Fields' on is checked, if present
        int ndx = xpath.indexOf("/Fields");
        // An xpath without "/Fields" is accepted unchecked.
        if (ndx >= 0) {

            String fldXpath = xpath.substring(ndx).trim();
            String type = DataTypeMappingReader.getInstance().determineDataType(fldXpath);
            // A field whose data type cannot be determined rejects the whole configuration.
            if (type == null) {
                throw new RuntimeException("Invalid xpath in seriesidentifiers.properties.");
            }
        }
    }
}
