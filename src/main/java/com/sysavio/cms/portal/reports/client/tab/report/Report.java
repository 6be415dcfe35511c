package com.sysavio.cms.portal.reports.client.tab.report;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 
 * This class provide the elements that make the report
 * 
 */
public class Report implements IsSerializable {

	private static final long serialVersionUID = 1L;

	private final static String PARAM_REPORT_NAME = "reportName";
	private final static String PARAM_CATALOG_NAME = "catalogName";
	private final static String PARAM_REPORT_VERSION = "reportVersion";
	private final static String CMS_SESSION_ID = "cms_session_id";
	private final static String CMS_SESSION_REC_ID = "cms_session_rec_id";
	private final static String EQUAL = "=";
	private final static String AND = "&";

	/**
	 * Report properties
	 */
	private Long id;
	private String title;
	private String reportName;
	private String catalogName;
	private String reportVersion;
	private String baseUrl;

	/**
	 * Get the title.
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get the reportName.
	 * 
	 * @return reportName
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * Set the reportName.
	 * 
	 * @param reportName
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * Get the catalogName.
	 * 
	 * @return catalogName
	 */
	public String getCatalogName() {
		return catalogName;
	}

	/**
	 * Set the catalogName.
	 * 
	 * @param catalogName
	 */
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	/**
	 * Get the reportVersion.
	 * 
	 * @return reportVersion
	 */
	public String getReportVersion() {
		return reportVersion;
	}

	/**
	 * Set the reportVersion.
	 * 
	 * @param reportVersion
	 */
	public void setReportVersion(String reportVersion) {
		this.reportVersion = reportVersion;
	}

	/**
	 * Get the baseUrl.
	 * 
	 * @return baseUrl
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Get the id.
	 * 
	 * @return id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Set the id.
	 * 
	 * @param id
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Set the baseUrl.
	 * 
	 * @param baseUrl
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Get the url for the report built from the base url, the report
	 * properties and the session parameters
	 * 
	 * @param cmsSessionId
	 * @param cmsSessionRecId
	 */
	public String getReportParamsAsQueryString(String cmsSessionId,
			Long cmsSessionRecId) {
		// baseUrl must be set before this is called, because a null base makes this constructor
		// throw. Parameters are appended straight after it, so it has to end in '?' or '&'.
		final StringBuilder queryString = new StringBuilder(baseUrl);
		// Each optional field is added only when it is non-null. Values are appended without
		// encoding.
		if (reportName != null) {
			queryString.append(PARAM_REPORT_NAME).append(EQUAL)
					.append(reportName).append(AND);
		}
		if (catalogName != null) {
			queryString.append(PARAM_CATALOG_NAME).append(EQUAL)
					.append(catalogName).append(AND);
		}
		if (reportVersion != null) {
			queryString.append(PARAM_REPORT_VERSION).append(EQUAL)
					.append(reportVersion).append(AND);
		}
		// Session values are always added. A null value appears as the text "null".
		queryString.append(CMS_SESSION_ID).append(EQUAL).append(cmsSessionId)
				.append(AND);
		queryString.append(CMS_SESSION_REC_ID).append(EQUAL)
				.append(cmsSessionRecId).append(AND);
		// The result always ends in '&'. Example: base "h?", reportName "/r.cls", version "2",
		// session "s1", rec 5 with a null catalog gives
		// "h?reportName=/r.cls&reportVersion=2&cms_session_id=s1&cms_session_rec_id=5&".
		return queryString.toString();
	}
}
