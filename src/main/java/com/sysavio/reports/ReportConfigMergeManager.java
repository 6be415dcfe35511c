package com.sysavio.reports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * 
 * Parse the customer config file and merge the reports of the common config into its "Trending Reports" category
 *
 */
public class ReportConfigMergeManager {

	public File getConfigFile() throws IOException {
		File config = null;
		// Looks up the properties on the classpath, unlike main, which reads them relative to the
		// working directory.
		URL pUrl = getClass().getResource("/resources/config.properties");
		Properties p = new Properties();
		try (InputStream in = pUrl.openStream()) {
			p.load(in);
		}
		config = new File(p.getProperty("report_config_file"));
		return config;
	}
	
	/**
	 * Parses the Reports config file, adds the common trending reports to the Trending Reports category
	 * and writes the result back to the same file
	 * @param configFile the customer config file
	 * @throws JAXBException
	 */
	public static void parseCustomerConfig(File configFile) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(Reports.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		Reports reports = (Reports) unmarshaller.unmarshal(configFile);
		List<ReportCategory> categoryList = reports.getReportCategory();

		List<Report> trendingReports = getTrendingCategoryReports();

		// Mutates the category lists inside reports, which is why marshalling reports afterwards
		// writes the merged result.
		mergeTrendingCategory(categoryList, trendingReports);

		Marshaller marshaller = jc.createMarshaller();
		marshaller.setProperty("jaxb.formatted.output", true);
		// Overwrites the file that was read, so the merged categories replace the original
		// content.
		marshaller.marshal(reports, configFile);
	}

	/**
	 * Adds the given reports to every "Trending Reports" category and removes duplicates there
	 * @param categoryList the categories of the customer config
	 * @param trendingReports the reports to add
	 */
	private static void mergeTrendingCategory(List<ReportCategory> categoryList, List<Report> trendingReports) {
		for (ReportCategory reportCategory : categoryList) {
			// Matching ignores case, and every matching category receives the same reports, not
			// just the first.
			if (reportCategory.getCName().equalsIgnoreCase("Trending Reports")) {
				List<Report> reportList = reportCategory.getReport();
				reportList.addAll(trendingReports);
				
				// Removing exact duplicates
				removeDuplicates(reportList);
			}
		}
	}
	
	/**
	 * Remove exact duplicates even if duplicates are not in sequence
	 * @param reportList the list to clean up in place
	 */
	private static void removeDuplicates(List<Report> reportList) {
		// Equality comes from Report's equals and hashCode, and the rebuilt list follows HashSet
		// iteration order, so the original report order is not kept.
		HashSet<Report> h = new HashSet<Report>(reportList);
		reportList.clear();
		reportList.addAll(h);
	}

	/**
	 * Returns the reports of the "Trending Reports" category of the common config
	 * @return the trending reports, or an empty list if the category is missing
	 * @throws JAXBException
	 */
	private static List<Report> getTrendingCategoryReports() throws JAXBException {
		List<Report> reportList = new ArrayList<Report>();
		List<ReportCategory> categoryList = new ArrayList<ReportCategory>();;
		// Resolved against the working directory, not the classpath, so the program must run from
		// the folder holding resources.
		File commonConfigFile = new File("resources/reports_common_config.xml");

		//////////////////Getting all categories//////////////////////
		JAXBContext jc = JAXBContext.newInstance(Reports.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		Reports reports = (Reports) unmarshaller.unmarshal(commonConfigFile);
		categoryList = reports.getReportCategory();

		// Now move on to just the TRENDING REPORTS category
		for (ReportCategory reportCategory : categoryList) {
			// If several categories match, the last one's reports are returned; with none, the
			// empty list from above.
			if (reportCategory.getCName().equalsIgnoreCase("Trending Reports")) {
				reportList = reportCategory.getReport();
			}
		}
		return reportList;
	}

	private static List<ReportCategory> getTrendingCategories() throws JAXBException {
		List<ReportCategory> categoryList = new ArrayList<ReportCategory>();;
		File commonConfigFile = new File("resources/reports_common_config.xml");

		//////////////////Getting all categories//////////////////////
		JAXBContext jc = JAXBContext.newInstance(Reports.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		Reports reports = (Reports) unmarshaller.unmarshal(commonConfigFile);
		categoryList = reports.getReportCategory();
		return categoryList;
	}
	
	public static void main(String[] args) {
		
		Properties prop = new Properties();
		
		File customerReportConfigFile=null;
		try {
			try (FileInputStream in = new FileInputStream("resources/config.properties")) {
				prop.load(in);
			}
			customerReportConfigFile = new File(prop.getProperty("report_config_file"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Parse only when loading the properties succeeded; load errors were just printed.
		if(customerReportConfigFile!=null)
		try {
			parseCustomerConfig(customerReportConfigFile);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
}
