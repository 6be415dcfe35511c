package com.sysavio.cms.portal.content.client.tab.search;

/**
 * This class stores the constants of the search columns which require special
 * treatment. For example: STATUS. 
 */
public class SearchSpecialColumns {
    /**
     * Each constant is a column key string; refer to these columns through the constants rather
     * than literals so that a rename stays in one place.
     */
    public static final String ID_COLUMN = "id";
    public static final String SITE_ID_COLUMN = "distributionSiteId";
    public static final String MASTER_TITLE_ID_COLUMN = "originalId";
    public static final String THUMBNAIL_COLUMN = "thumbnail";
    public static final String QUICK_INFO_COLUMN = "quickInfo";
    public static final String STATUS = "status";
    public static final String DISTRIBUTION_STATUS = "distributionStatus";
    public static final String PROCESSING_STATUS = "processingStatus";
    public static final String FAILURE_REASON="distributionFailureReason";
    
    /**
     * The class holds only static constants, so it is never instantiated.
     */
    private SearchSpecialColumns() {
        // avoid instantiation.
    }

}
