package com.ericsson.cms.devices.webservices.sitemgmt;

/** Constants only used in this project */
public class Constants {
    /** Message body key for the site Id */
    public static final String SITE_ID = "SiteID";
    /** Message body key for the title Id */
    public static final String TITLE_ID = "TitleID";
    /** Message body key for the site copy title Id */
    public static final String SITE_TITLE_ID = "SiteTitleID";
    /** Message body key for the failure reason */
    public static final String FAILURE_REASON = "FailureReason";
    /** Message body key for the site external Id */
    public static final String TRACKING_SITE_EXTERNAL_ID = "TrackingSiteExternalId";
    /** Message body key for the change set metadata update file */
    public static final String CHANGE_XML_FILE_PATH = "ChangeXMLFilePath";
    /** Message body key for the master title Id */
    public static final String MASTER_TITLE_ID = "MasterTitleId";
    /** Message body key for the site external id */
    public static final String SITE_EXTERNAL_IDS = "SiteExternalIds";
    /** Message body key for the list of site title id */
    public static final String SITE_TITLE_IDS = "SiteTitleIds";
    /** Message body key for the new Site to create */
    public static final String SITE_NAME = "SiteName";
    /** Message body key for the site partner lookup key */
    public static final String SITE_PARTNER_LOOKUP_KEY = "PartnerLookupKey";
    
    /** SiteManager URI for JNDI look up */
    public static final String SITE_MANAGER_URI = "cms/SiteManager/local";
    /** SiteTitleManager URI for JNDI look up */
    public static final String SITE_TITLE_MANAGER_URI = "cms/SiteTitleManager/local";
    /** SiteExportManager URI for JNDI look up */
    public static final String SITE_EXPORT_MANAGER_URI = "cms/SiteExportManager/local";
    /** SitePartnerManager URI for JNDI look up */
    public static final String SITE_PARTNER_MANAGER_URI = "cms/SitePartnerManager/local";

    /** Response body key for the exception message */
    public static final String ERROR_MESSAGE = "error-message";

    // Parameters for CreateSiteTitleRequest
    /** This is to indicate if all exceptions should be ignored */
    public static final String IGNORE_ERROR = "IgnoreError";

    /**
     * private constructor
     */
    private Constants() {

    }
}
