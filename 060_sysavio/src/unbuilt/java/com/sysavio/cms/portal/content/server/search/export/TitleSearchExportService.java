package com.sysavio.cms.portal.content.server.search.export;

import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.title.search.TitleSearchPropertiesProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * A singleton service that provides simple search criteria storage in server
 * memory before the search results are exported into excel file.
 */
public class TitleSearchExportService {

    private static final Logger logger = Logger.getLogger(TitleSearchExportService.class);

    /** Defines key to get export timeout in milliseconds from properties file */
    private static final String EXPORT_SERVICE_TIMEOUT_KEY = "exportServiceTimeout";
    
    /** Singleton instance */
    private static final TitleSearchExportService instance = new TitleSearchExportService();

    /**
     * Map to store search filters by unique identifier. Use synchronized map to keep this
     * thread-safe.
     */
    private Map<String, SearchCriteria> criterion = Collections
            .synchronizedMap(new HashMap<String, SearchCriteria>());

    /** Timer used by this service to remove saved export requests */
    private Timer timer;

    /** This value will be filled automatically from properties. Value is in milliseconds */
    private long exportServiceTimeout = 60000;

    /** This class is a singleton */
    private TitleSearchExportService() {
        // This is a daemon timer, so it never keeps the JVM alive. One thread runs every expiry
        // task.
        timer = new Timer(true);
        // A missing or non-numeric property leaves the 60000 ms default. Only
        // NumberFormatException is caught here, so any other exception from the provider escapes
        // this constructor and the static initialiser.
        try {
            Properties prop = TitleSearchPropertiesProvider.getInstance().getProperties();
            String str = prop.getProperty(EXPORT_SERVICE_TIMEOUT_KEY);
            if (str != null) {
                exportServiceTimeout = Long.parseLong(str);
            } else {
                String msg = "Property " + EXPORT_SERVICE_TIMEOUT_KEY + " is not set in property file: "
                        + TitleSearchPropertiesProvider.RELATIVE_FILE_PATH;
                logger.error(msg);
            }
        } catch (NumberFormatException e) {
            String msg = "Property " + EXPORT_SERVICE_TIMEOUT_KEY + " should be a long value in property file: "
                    + TitleSearchPropertiesProvider.RELATIVE_FILE_PATH;
            logger.error(msg);
        }
    }

    public static TitleSearchExportService getInstance() {
        return instance;
    }

    /**
     * Returns previously saved search criteria.
     * 
     * @param key
     *        Unique ID of the criteria. Return value can be null if there is no existing criteria
     *        under provided id.
     * @return search entity or null if there is no such existing key/value pair
     */
    public SearchCriteria getEntry(String key) {
        // Removing the entry makes it one-shot. The result is null for an unknown, expired or
        // already-used key.
        SearchCriteria result = criterion.remove(key);
        return result;
    }

    /**
     * Saves provided search criteria and returns a uniques ID that could be used to retrieve the
     * saved value.
     * 
     * @param filter
     *        Title filter criteria to save in memory
     * @param uiColumns
     *        UiColumn info to save in memory
     * @return unique identifier that could be used to retrieve back these values
     */
    public String addEntry(final UITitleFilter filter, final List<UiColumn> uiColumns) {
        // A random UUID makes keys from concurrent requests practically never collide.
        String key = UUID.randomUUID().toString();
        SearchCriteria sc = new SearchCriteria(filter, uiColumns);
        criterion.put(key, sc);

        // Each entry is dropped after exportServiceTimeout ms, one minute with the default. If
        // getEntry took it first, the second remove does nothing.
        timer.schedule(new TimerTask() {
            public void run() {
                logger.debug("ExportSearchService removed:" + key);
                criterion.remove(key);
            }
        }, exportServiceTimeout);

        return key;
    }

    /**
     * Helper state class to group user's export request criteria
     */
    public static class SearchCriteria {
        /**
         * The given filter and column list are stored as references, not copies.
         */
        private UITitleFilter filter;
        private List<UiColumn> uiColumns;

        public SearchCriteria(UITitleFilter filter, List<UiColumn> uiColumns) {
            setFilter(filter);
            setUiColumns(uiColumns);
        }

        /**
         * @param filter the filter to set
         */
        public void setFilter(UITitleFilter filter) {
            this.filter = filter;
        }

        /**
         * @return the filter
         */
        public UITitleFilter getFilter() {
            return filter;
        }

        /**
         * @param uiColumns the uiColumns to set
         */
        public void setUiColumns(List<UiColumn> uiColumns) {
            this.uiColumns = uiColumns;
        }

        /**
         * @return the uiColumns
         */
        public List<UiColumn> getUiColumns() {
            return uiColumns;
        }

    }
}
