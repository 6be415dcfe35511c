/*
 * Stores the search criteria for pending exports in a synchronized map keyed by random UUID
 * strings. Callers register criteria and pass the returned key to the client. The servlet then
 * claims the entry with getEntry, which removes it, so each key can be used only once. A daemon
 * Timer removes the entry after the configured timeout; if the servlet has already claimed it,
 * that removal does nothing.
 */
package com.sysavio.cms.portal.content.server.search.export;

import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.title.search.TitleSearchPropertiesProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.log4j.Logger;

public class TitleSearchExportService {
    
    private final static Logger logger = Logger.getLogger(TitleSearchExportService.class);
    
    /**
     * Eagerly created singleton; the private constructor prevents other instances.
     */
    private static final TitleSearchExportService INSTANCE = new TitleSearchExportService();    
    
    /**
     * Synchronized because entries are added by callers, removed by servlet request threads and
     * removed by the timer thread.
     */
    private Map<String, SearchCriteria> criterion = Collections.synchronizedMap(new HashMap<String, SearchCriteria>());

    private Timer timer;
    
    private TitleSearchExportService() {
        // A daemon timer, so its thread does not keep the JVM alive. That one thread runs every
        // scheduled removal in turn.
        timer = new Timer(true);
    }
    
    public static TitleSearchExportService getInstance(){
        return INSTANCE;
    }
    
    /**
     * Package-private. Removing on read makes a key single-use; an unknown, claimed or expired key
     * returns null.
     */
    SearchCriteria getEntry(String key) {
        return criterion.remove(key);
    }
    
    public String addEntryForTileSearch(UITitleFilter titleFilter, List<UiColumn> displayFields) {
        // All site fields are null. The servlet skips site-targeted searching when siteId is null
        // and then names the file "searchResults".
        return addEntryForSiteTileSearch(titleFilter, displayFields, null, null, null);
    }

    public String addEntryForSiteTileSearch(UITitleFilter titleFilter, List<UiColumn> displayFields, 
                                                   UISiteType siteType, Integer siteId, String siteStatus)  {
        final String key = UUID.randomUUID().toString();
        // The timeout is read on every call, so a changed setting applies to later entries.
        // Timer.schedule treats it as a delay in milliseconds.
        long exportServiceTimeout = TitleSearchPropertiesProvider.getExportSearchServiceTimeout();
        SearchCriteria sc = new SearchCriteria(titleFilter, displayFields, siteType, siteId, siteStatus);
        criterion.put(key, sc);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.debug("ExportSearchService removed:"+key);
                criterion.remove(key);
            }
        }, exportServiceTimeout);
        return key;
    }

    /**
     * Mutable holder for one export request. The servlet calls getSiteStatus's isEmpty when the
     * filter is in site mode and siteId is set, so siteStatus must then be non-null.
     */
    public static class SearchCriteria {

        private UITitleFilter filter; 
        private List<UiColumn> uiColumns;
        private UISiteType siteType;
        private Integer siteId;
        private String siteStatus;

        public SearchCriteria(UITitleFilter filter, List<UiColumn> uiColumns, 
                                   UISiteType siteType, Integer siteId, 
                                   String siteStatus) {
            setFilter(filter);
            setUiColumns(uiColumns);
            this.siteType = siteType;
            this.siteId = siteId;
            this.siteStatus = siteStatus;
        }

        public void setFilter(UITitleFilter filter) {
            this.filter = filter;
        }

        public UITitleFilter getFilter() {
            return filter;
        }

        public void setUiColumns(List<UiColumn> uiColumns) {
            this.uiColumns = uiColumns;
        }

        public List<UiColumn> getUiColumns() {
            return uiColumns;
        }

        public UISiteType getSiteType() {
            return siteType;
        }

        public void setSiteType(UISiteType siteType) {
            this.siteType = siteType;
        }

        public Integer getSiteId() {
            return siteId;
        }

        public void setSiteId(Integer siteId) {
            this.siteId = siteId;
        }

        public String getSiteStatus() {
            return siteStatus;
        }

        public void setSiteStatus(String siteStatus) {
            this.siteStatus = siteStatus;
        }
    }
}
