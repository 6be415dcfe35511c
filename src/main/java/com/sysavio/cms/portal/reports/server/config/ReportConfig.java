package com.sysavio.cms.portal.reports.server.config;

import com.sysavio.cms.portal.reports.client.tab.report.Report;
import com.sysavio.cms.portal.reports.client.tab.report.ReportCategory;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the report configuration and provides the available report categories
 * and reports.
 */
public class ReportConfig {
    	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The Constant logger. */
	private final static Logger logger = Logger.getLogger(ReportConfig.class);
	
	private static String CONFIG_DIR = "report";

	private static String CONFIG_FILE_NAME = "report-config.xml";
	
	// XML tags for the reports config file.
	/** The Constant REPORT_CATEGORY. */
	private static final String REPORT_CATEGORY = "reportCategory";
	
	/** The Constant REPORT_BASE_URL. */
	private static final String REPORT_BASE_URL = "baseURL";
	
	/** The Constant REPORT_CATEGORY_NAME. */
	private static final String REPORT_CATEGORY_NAME = "name";
	
	/** The Constant REPORT_TITLE. */
	private static final String REPORT_TITLE = "title";
	
	/** The Constant REPORT_NAME. */
	private static final String REPORT_NAME = "reportName";
	
	/** The Constant REPORT_CATALOG_NAME. */
	private static final String REPORT_CATALOG_NAME = "catalogName";

    private static final String REPORT_VERSION = "reportVersion";
	
	// Report query string
	private static final String QUERY_STRING_SEPARATOR = "?";
	private static final String PARAMETER_SEPARATOR = "&";

	
	private static ReportConfig _reportConfig = null;
	/**
	 * Holds the reports from the last getReportCategories call, keyed by the IDs assigned there.
	 * The map is shared by all callers.
	 */
	private static Map<Long, Report> reportsMap = new HashMap<Long, Report>();

	private ReportConfig() throws Exception {
	}

	public static synchronized ReportConfig getStaticInstance() throws Exception {
		if (_reportConfig == null) {
			_reportConfig = new ReportConfig();
		}
		return _reportConfig;
	}

	/**
	 * IDs start at 1 and follow list order, so a report's ID depends on its position and can
	 * change between calls. Clearing first drops reports that no longer exist.
	 */
	private static synchronized void updateReportsMap(List<ReportCategory> reportCategories){

		long reportID = 0L;
		reportsMap.clear();
		for (ReportCategory reportCategory : reportCategories) {
			for (Report report : reportCategory.getReports()) {				
				report.setId( ++reportID);
				reportsMap.put(report.getId(), report);
			}
		}
	}
	
	/**
	 * Retrieves all report categories, each having its reports set.
	 * The categories are read from:
	 * - the external config file;
	 * - the internal config file;
	 * - the dynamic reports;
	 * 
	 * A report already present in a category from an earlier source is not added again.
	 * 
	 * If there are no available report categories, an empty list is returned.
	 * @return List with report categories. 
	 */
	public List<ReportCategory> getReportCategories() {

		List<ReportCategory> reportCategories = new ArrayList<ReportCategory>();

		try {

			logger.debug("Reading report categories from external report-config.xml");
			// The source order sets precedence: external file, then internal resource, then the
			// server. Each later source only adds reports not already present.
			File externalConfigFile = getReportConfigFile();
			if(externalConfigFile.exists()){
				InputStream externalInput = new FileInputStream(externalConfigFile);
				List<ReportCategory> externalCategories;
				try {
					externalCategories = readReportConfig(externalInput);
				} finally {
					externalInput.close();
				}
				// Merging into an empty list copies the external categories but drops those with
				// no reports.
				reportCategories = mergeCategories(reportCategories, externalCategories, true);
			}else{
				logger.debug("File "+externalConfigFile.getAbsolutePath()+" does not exist");
			}
			
			
			logger.debug("Reading report categories from internal report-config.xml");
			InputStream internalConfigFile = this.getClass().getResourceAsStream("report-config.xml");
			if(internalConfigFile != null){
				List<ReportCategory> internalCategories;
				try {
					internalCategories = readReportConfig(internalConfigFile);
				} finally {
					internalConfigFile.close();
				}
				// With false, internal categories missing from the external ones go to the front,
				// in their own order.
				reportCategories = mergeCategories(reportCategories, internalCategories, false);
			}else{
				logger.debug("Internal report_config.xml does not exist");
			}
			
			
			logger.debug("Reading report categories from dinamic reports");			
			List<ReportCategory> dynamicCategories = JReport.getStaticInstance().getReportCategories();
			setBaseUrl(dynamicCategories, formatURL("/jreport/jinfonet/tryView.jsp"));			
			// Dynamic categories not already present are appended at the end.
			reportCategories = mergeCategories(reportCategories, dynamicCategories, true);


			// IDs are assigned only after every merge, so they follow the final order. If an
			// earlier step throws, the map keeps its old content and the caller gets whatever was
			// merged so far.
			updateReportsMap(reportCategories);
			logger.debug(String.format("Found %d report categories", reportCategories.size()));
		} catch (Exception e) {
			logger.error("Exception occurred getting report categories: " + e, e);
		}

		return reportCategories;
	}



	/**
	 * Seta base URL of dynamically created reports categories.
	 * 
	 * @param categories ReportCategory to be set with baseURL
	 * @param baseUrl basis URL that will be set to all reports
	 */
	private static void setBaseUrl(List<ReportCategory> categories, String baseUrl) {
		for (ReportCategory reportCategory : categories) {
			for (Report report : reportCategory.getReports()) {
				report.setBaseUrl(baseUrl);
			}
		}
	}
	
	/**
	 * Compare two reports
	 * 
	 * @param report1
	 * @param report2
	 * @return true if equals, false otherwise
	 */
	static boolean areEquals(Report report1, Report report2){
		// A report's identity is its catalog name plus report name. Title, version and base URL
		// are ignored.
		if (!report1.getCatalogName().equals(report2.getCatalogName()) )
			return false;
		if (!report1.getReportName().equals(report2.getReportName()))
			return false;

		return true;
	}

	/**
	 * Given a report and the report categories, returns the ReportCategory containing the report given as parameter
	 * @param categories categories to be searched
	 * @param report2 report used to match a Report in the categories parameter
	 * @return ReportCategory matching the parameter, if none was found returns null
	 */
	static ReportCategory getReportCategorybyReport(List<ReportCategory> categories, Report report2){

		for (ReportCategory reportCategory : categories) {
			for (Report report1 : reportCategory.getReports()) {
				if (areEquals(report1, report2)){
					return reportCategory;
				}
			}
		}

		return null;
	}

	/**
	 * Given a list of report categories searchs for a category in these categories with
	 * the same name as the category given as parameter
	 * 
	 * @param categories category to be searched
	 * @param categoryName category name to match
	 * @return the report category matching the name parameter, null if none is found
	 */
	static ReportCategory getReportCategorybyName(List<ReportCategory> categories, String categoryName){

		for (ReportCategory reportCategory : categories) {
			// A null name matches no category.
			if (categoryName != null && categoryName.equals(reportCategory.getName())) {
				return reportCategory;
			}
		}

		return null;
	}

	/**
	 * Merge two Lists of ReportCategory whith the following semantics:
	 * - If preferredCategories and alternateCategories have a report in common, the one in preferredCategories is chosen
	 * - If preferredCategories and alternateCategories have the same report name in different categories, the one in preferredCategories is chosen.
	 * 
	 * @param preferredCategories preferred categories
	 * @param alternatedCategories alternate categories list
	 * @param appendAlternatedCategories boolean used to controlling if alternateCategories are appended at the end or on the beginning
	 * 
	 */
	static List<ReportCategory> mergeCategories(List<ReportCategory> preferredCategories, List<ReportCategory> alternatedCategories, boolean appendAlternatedCategories){
		// Only the list is copied, not the categories. Reports merged into an existing category
		// change the caller's preferred category objects.
		List<ReportCategory> reportCategories = new ArrayList<ReportCategory>();
		reportCategories.addAll(preferredCategories);
		int index = 0;

		for (ReportCategory alternatedCategory : alternatedCategories) {
			ReportCategory preferredCategory = getReportCategorybyName(preferredCategories, alternatedCategory.getName());
			List<Report> newReports = new ArrayList<Report>();

			for (Report alternatedReport : alternatedCategory.getReports()) {
				// Duplicates are checked against the preferred input only, so two equal reports
				// inside the alternate list both survive.
				if (getReportCategorybyReport(preferredCategories, alternatedReport) != null){
					continue;
				}else{
					newReports.add(alternatedReport);
				}
			}
			
			if (preferredCategory != null){
				preferredCategory.getReports().addAll(newReports);
			}else if (newReports.size() > 0){
				alternatedCategory.setReports(newReports);
				if(appendAlternatedCategories){
					reportCategories.add(alternatedCategory);
				}else{
					// The running index keeps the inserted categories in their original order at
					// the front. Alternates A and B with preferred P give [A, B, P].
					reportCategories.add(index++, alternatedCategory);
				}
			}
		}

		return reportCategories;
	}

	public Report getReportByID(Long reportID){
		synchronized (ReportConfig.class) {
			return reportsMap.get(reportID);
		}
	}
    
    private File getReportConfigFile(){
    	IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    	return configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
    }

	/**
	 * Reads a custom report configuration file.
	 * 
	 * @param input
	 *            the configuration stream.
	 * @return the list with the report categories.
	 */
	static List<ReportCategory> readReportConfig(InputStream input) throws Exception {
		List<ReportCategory> reportCategories = new ArrayList<ReportCategory>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(input);
		Element element = doc.getDocumentElement();

		String reportsBaseUrl = null;
		// A base URL on the root element is the default. A category attribute overrides it, and a
		// report attribute overrides both.
		if (element.getAttributes() != null && element.getAttributes().getNamedItem(REPORT_BASE_URL) != null) {
			reportsBaseUrl = element.getAttributes().getNamedItem(REPORT_BASE_URL).getNodeValue();
		}

		// This finds reportCategory elements at any depth, not just direct children.
		NodeList rptCatNodeList = element.getElementsByTagName(REPORT_CATEGORY);

		for (int i = 0; i < rptCatNodeList.getLength(); i++) {
			Node currentRptCatNode = rptCatNodeList.item(i);

			///// This abomination infers the category's name
			ReportCategory reportCategory = new ReportCategory();
			// Every category element must carry a name attribute.
			reportCategory.setName(currentRptCatNode.getAttributes().getNamedItem(REPORT_CATEGORY_NAME).getNodeValue());

			///// This abomination infers the category's baseURL
			String categoryBaseUrl = reportsBaseUrl;
			if (currentRptCatNode.getAttributes() != null && currentRptCatNode.getAttributes().getNamedItem(REPORT_BASE_URL) != null) {
				categoryBaseUrl = currentRptCatNode.getAttributes().getNamedItem(REPORT_BASE_URL).getNodeValue();
			}

			///// This abomination infers the reports within the category
			if (currentRptCatNode.hasChildNodes()) {
				List<Report> reports = new ArrayList<Report>();

				NodeList reportNodeList = currentRptCatNode.getChildNodes();

				for (int j = 0; j < reportNodeList.getLength(); j++) {
					Node currentReportNode = reportNodeList.item(j);

					// Only child nodes that have children become reports. Whitespace text and
					// empty elements are skipped.
					if (currentReportNode.hasChildNodes()) {
						Report report = new Report();
						// We first set the baseURL of the category, when the root or the category has one
						if (categoryBaseUrl != null) {
							report.setBaseUrl(formatURL(categoryBaseUrl));
						}

						if (currentReportNode.getAttributes() != null && currentReportNode.getAttributes().getNamedItem(REPORT_BASE_URL) != null) {
							String reportBaseURL = currentReportNode.getAttributes().getNamedItem(REPORT_BASE_URL).getNodeValue();
							// Only overrides if this report has its own baseURL
							report.setBaseUrl(formatURL(reportBaseURL));
						}

						NodeList reportChildNodeList = currentReportNode.getChildNodes();

						for (int k = 0; k < reportChildNodeList.getLength(); k++) {
							Node currentReportChildNode = reportChildNodeList.item(k);
							if (currentReportChildNode.getNodeType() == Node.ELEMENT_NODE) {
								String nodeName = currentReportChildNode.getNodeName();								
								String value = null;

								// An element with no content leaves its value null, and only the
								// first child's text is used.
								if(currentReportChildNode.getFirstChild() != null) {
									value = currentReportChildNode.getFirstChild().getNodeValue();
								}

								// Tags match in any letter case and unknown tags are ignored. If a
								// tag repeats, the last one wins.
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
						reports.add(report);
					}
				}
				reportCategory.setReports(reports);
				reportCategories.add(reportCategory);
			}
		}

		return reportCategories;
	}
	
	/**
	 * Makes the URL end where parameters can be appended: "view.jsp" becomes "view.jsp?",
	 * "view.jsp?a=1" becomes "view.jsp?a=1&", and "view.jsp?a=1&" stays as it is.
	 */
	private static String formatURL(String url) {

		url = url.trim();
		
		if(!url.contains(QUERY_STRING_SEPARATOR)){
			url += QUERY_STRING_SEPARATOR;
		}else if(!url.endsWith(PARAMETER_SEPARATOR)){
			url += PARAMETER_SEPARATOR;
		}
						
		return url;
	}
	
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
