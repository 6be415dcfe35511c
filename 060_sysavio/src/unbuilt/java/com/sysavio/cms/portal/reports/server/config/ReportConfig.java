/*
 * Loads the report catalogue from report-config.xml in the report configuration directory, once,
 * into a lazily created shared instance. The constructor parses the file through readReportConfig,
 * which builds a list of categories, each holding its reports, and also a map from a generated
 * numeric ID to each report. The same Report objects sit in both. Base URLs cascade from the root
 * element to each category and then to each report, with the nearest one winning. Each base URL is
 * normalised by formatURL so that query parameters can be appended, and after loading the
 * categories are written to the debug log.
 */
package com.sysavio.cms.portal.reports.server.config;

import com.sysavio.cms.portal.reports.client.tab.report.Report;
import com.sysavio.cms.portal.reports.client.tab.report.ReportCategory;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportConfig {

	private static final long	serialVersionUID	= 1L;
	private static final Logger	logger				= Logger.getLogger(ReportConfig.class);

	private static String	CONFIG_DIR		= "report";
	private static String	CONFIG_FILE_NAME	= "report-config.xml";

	private static final String	REPORT_CATEGORY				= "reportCategory";
	private static final String	REPORT_BASE_URL				= "baseURL";
	private static final String	REPORT_CATEGORY_NAME		= "name";
	private static final String	REPORT_TITLE				= "title";
	private static final String	REPORT_NAME 				= "reportName";
	private static final String	REPORT_CATALOG_NAME 		= "catalogName";
	private static final String	REPORT_VERSION 				= "reportVersion";

	private static final String	QUERY_STRING_SEPARATOR 		= "?";
	private static final String	PARAMETER_SEPARATOR			= "&";
	
	/**
	 * Holds the single instance and stays null until the first successful call to
	 * getStaticInstance.
	 */
	private static ReportConfig	_reportConfig	= null;
	/**
	 * Categories in document order; a category with no child nodes at all is left out.
	 */
	private List<ReportCategory>		reportCategories;
	/**
	 * Keyed by the IDs assigned during parsing, which run 1, 2, 3 and so on in document order
	 * across all categories, so an ID only has meaning for the file that was loaded.
	 */
	private Map<Long, Report>	reportsMap;

	private ReportConfig() throws Exception {
		reportCategories = new ArrayList<ReportCategory>();
		reportsMap = new HashMap<Long, Report>();
		readReportConfig();
		print(reportCategories);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. If the constructor
	 * throws, the field stays null and the next call tries again. Once the file is loaded, later
	 * edits to it are not picked up.
	 */
	public static synchronized ReportConfig getStaticInstance() throws Exception {
		if (_reportConfig == null) {
			_reportConfig = new ReportConfig();
		}

		return _reportConfig;
	}

	/**
	 * Returns the internal list itself, so any change a caller makes to it is seen by every later
	 * caller.
	 */
	public List<ReportCategory> getReportCategories() {
		return reportCategories;
	}

	/**
	 * Returns null for any ID not assigned during parsing, including 0 and null.
	 */
	public Report getReportByID(Long reportID) {
		return reportsMap.get(reportID);
	}

	private File getReportConfigFile() {
		// Looks up the configuration service by name each time it is called, which only happens
		// while the single instance is being built.
		IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		File reportConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
		return reportConfig;
	}

	private void readReportConfig() throws Exception {
		// Incremented before each use, so the first report gets ID 1.
		long reportID=0;
		
		File configFile = getReportConfigFile();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(configFile);

		Element element = doc.getDocumentElement();
		
		String reportsBaseUrl = null;
		// The root baseURL is optional; when it is absent, reports get no inherited base URL
		// unless their category sets one.
		if(element.getAttributes()!=null && element.getAttributes().getNamedItem(REPORT_BASE_URL)!=null) {
			reportsBaseUrl = element.getAttributes().getNamedItem(REPORT_BASE_URL).getNodeValue();
		}

		// Loop through report Categories
		NodeList rptCatNodeList = element.getElementsByTagName(REPORT_CATEGORY);
		// getElementsByTagName matches descendants at any depth in document order, so a nested
		// reportCategory element is also read.
		for (int i = 0; i < rptCatNodeList.getLength(); i++) {
			// for each report category, loop through its reports
			Node currentRptCatNode = rptCatNodeList.item(i);

			ReportCategory reportCategory = new ReportCategory();
			// The name attribute is required; without it getNamedItem returns null and the whole
			// load fails with a NullPointerException.
			reportCategory.setName(currentRptCatNode.getAttributes().getNamedItem(REPORT_CATEGORY_NAME).getNodeValue());
			
            String categoryBaseUrl = reportsBaseUrl;
            if(currentRptCatNode.getAttributes()!=null && currentRptCatNode.getAttributes().getNamedItem(REPORT_BASE_URL)!=null) {
            	categoryBaseUrl = currentRptCatNode.getAttributes().getNamedItem(REPORT_BASE_URL).getNodeValue();
			}

			// A category with no child nodes, not even whitespace text, is not added to the list.
			if (currentRptCatNode.hasChildNodes()) { 
				List<Report> reports = new ArrayList<Report>();
				NodeList reportNodeList = currentRptCatNode.getChildNodes();
				
				for (int j = 0; j < reportNodeList.getLength(); j++) {
					Node currentReportNode = reportNodeList.item(j);
					
					// Any child that has children of its own counts as a report, whatever its tag.
					// Whitespace text between elements has no children and is skipped, and so is
					// an empty element such as <report/>.
					if (currentReportNode.hasChildNodes()) {

						Report report = new Report();
						reportID++;
						report.setId(reportID);
						// The inherited baseURL is applied when the root or the category sets one.
						// This runs even when the report sets its own baseURL.
						if (categoryBaseUrl != null) {
							report.setBaseUrl(formatURL(categoryBaseUrl));
						}
						
						if(currentReportNode.getAttributes()!=null && currentReportNode.getAttributes().getNamedItem(REPORT_BASE_URL)!=null) {
							String reportBaseURL = currentReportNode.getAttributes().getNamedItem(REPORT_BASE_URL).getNodeValue();
							report.setBaseUrl(formatURL(reportBaseURL));
						}
						
						NodeList reportChildNodeList = currentReportNode.getChildNodes();

						for (int k = 0; k < reportChildNodeList.getLength(); k++) {
							Node currentReportChildNode = reportChildNodeList.item(k);

							// Node type 1 is ELEMENT_NODE, so text and comment children are
							// ignored.
							if (currentReportChildNode.getNodeType() == 1) {	// opening-tag
								
						        String nodeName = currentReportChildNode.getNodeName();
						        String value = null;
						        // The value is taken from the first child. An empty element gives
						        // null, and so does an element whose first child is another
						        // element.
						        if(currentReportChildNode.getFirstChild() != null) {
						        	value = currentReportChildNode.getFirstChild().getNodeValue();
						        }
						        
						        // Tag names match case-insensitively; unknown tags are ignored,
						        // and a repeated tag overwrites the earlier value.
						        if (nodeName.equalsIgnoreCase(REPORT_TITLE)) {
						        	report.setTitle(value);
						        } else if (nodeName.equalsIgnoreCase(REPORT_CATALOG_NAME)) {
						        	report.setCatalogName(value);
						        } else if (nodeName.equalsIgnoreCase(REPORT_NAME)) {
						        	report.setReportName(value);
						        } else if (nodeName.equalsIgnoreCase(REPORT_VERSION)) {
						        	report.setReportVersion(value);
						        }
							}
						}
						// The same Report object goes into both the ID map and the category list.
						reportsMap.put(report.getId(), report);
						reports.add(report);
					}
				}
				reportCategory.setReports(reports);
				reportCategories.add(reportCategory);
			}
		}
	}
	
	private String formatURL(String url) {
		url = url.trim();
		if(!url.contains(QUERY_STRING_SEPARATOR)) {
			url += QUERY_STRING_SEPARATOR;
		} else {
			if(!url.endsWith(PARAMETER_SEPARATOR)) {
				url += PARAMETER_SEPARATOR;
			}
		}
		return url;
	}

	/**
	 * Writes each category and the fields of its reports to the debug log, and logs nothing unless
	 * debug is enabled.
	 */
	private void print(List<ReportCategory> reportCategories) {
		for (int i = 0; i < reportCategories.size(); i++) {

			ReportCategory reportCategory = reportCategories.get(i);

			if (logger.isDebugEnabled()) {
				logger.debug("Category Name: " + reportCategory.getName());
				List<Report> reports = reportCategory.getReports();

				for (int j = 0; j < reports.size(); j++) {
					Report report = reports.get(j);
					logger.debug("\tTitle: " + report.getTitle());
					logger.debug("\tCatalog Name: " + report.getCatalogName());
					logger.debug("\tReport Name: " + report.getReportName());
					logger.debug("\tReport Version: " + report.getReportVersion());
					logger.debug("");
				}
				logger.debug("");
			}
		}
	}
}
