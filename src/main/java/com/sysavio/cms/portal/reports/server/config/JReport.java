package com.sysavio.cms.portal.reports.server.config;

import com.sysavio.cms.portal.reports.client.tab.report.Report;
import com.sysavio.cms.portal.reports.client.tab.report.ReportCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.server.api.PathInfo;
import jet.server.api.rmi.RemoteReportServerToolkit;
import jet.server.api.rmi.RemoteRptServer;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * JReport wrapper class. Encapsulates intialization of the JReport server and provides
 * a set of methods to interact with it.
 */
public class JReport {

	/** The Constant logger. */
	private final static Logger logger = Logger.getLogger(JReport.class);

	/** The login user. */
	private static final String user = "admin";

	/** The report home. */
	private static final String reportHome = "/opt/sysavio/jreport/workspace";

	/** The host of the JReport server. */
	private static final String host = "localhost";

	/** The port of the JReport server. */
	private static final String port = "1129";

	/** The singleton JReport instance. */
	private static JReport _JReport = null;

	/** The remote JReport server. */
	private RemoteRptServer httpRptServer;


	// Static initialization for the JReport server.
	static {
		logger.info("Starting JReport...");

		_JReport = new JReport();
		// These properties are set once at class load, before any instance method can reach the
		// server. With "/" as separator the auth file is
		// /opt/sysavio/jreport/workspace/bin/rmi.auth.
		System.getProperties().put("reporthome", reportHome);
		System.getProperties().put("jrs.rmi.auth_file", reportHome + File.separator + "bin" + File.separator + "rmi.auth");

		logger.info("JReport started...");
	}

	/**
	 * Instantiates a new JReport instance.
	 */
	private JReport() {
	}

	/**
	 * Gets a static instance of JReport.
	 *
	 * @return the static instance of JReport.
	 * @throws Exception
	 *             if any error occurred while returning the instance.
	 */
	public static JReport getStaticInstance() throws Exception {
		// The instance is created in the static block, so this returns the same object on every
		// call and needs no locking.
		return _JReport;
	}

    /**
     * Retrieves the JReport HTTP Server.
     *
     * @return HTTP instance of the JReport Server.
     */
	private RemoteRptServer getHttpRptServer() {
		// Only a successful connection is cached. While it is still null, every call checks the
		// status again, so an unreachable server is retried on the next request.
		logger.debug("getHttpRptServer()");

		if (httpRptServer == null) {
			try {
				logger.debug("getHttpRptServer(): checking status");
				// The value -1 means the status is unknown. Any Throwable from the first check
				// leaves it at -1, which makes the server get an HTTP request and a second check.
				int status = -1;
				try {
					status = RemoteReportServerToolkit.getRemoteServerStatus(host, port);
				} catch (Throwable e) {
					logger.debug(e);
				}
				logger.debug("JReport Server status: " + status);
				
				if (status == -1) {
					hitJReport();
					// This second check is outside the inner catch. If it throws, the outer catch
					// leaves the server null.
					status = RemoteReportServerToolkit.getRemoteServerStatus(host, port);
					logger.debug("JReport Server status after hitting: " + status);
				}
				
				// Only status 0 yields a server. Any other status returns null, and callers then
				// return empty results.
				if (status == 0) {
					httpRptServer = RemoteReportServerToolkit.getRemoteRptServer(host, port);
				}
			} catch (Exception e) {
				this.httpRptServer = null;
				logger.error(e);
			}
		}

		return this.httpRptServer;
	}

	/**
	 * Returns true whenever a response arrives, even a non-200 one. It returns false only when the
	 * request itself throws. The retry handler allows one retry and does not resend a request that
	 * was already sent.
	 */
	public static boolean hitJReport() {
		logger.debug("Hitting JReport Server");
		HttpClient client = new HttpClient();
		GetMethod method = new GetMethod("http://localhost:8080/jreport/jinfonet");
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler(1, false));
		try {
			int statusCode = client.executeMethod(method);
			if (statusCode != HttpStatus.SC_OK) {
				logger.warn("Method failed: " + method.getStatusLine());
			}
			byte[] responseBody = method.getResponseBody();
			logger.debug(new String(responseBody));
			return true;
		} catch (Exception e) {
			logger.warn(e);
			return false;
		} finally {
			// Releasing the connection in every path gives it back to the client even after a
			// failure.
			method.releaseConnection();
		}
	}

	/**
	 * Retrieves a list of catalog names inside a catalog category.
	 *
	 * @param path
	 *            the path of the catalog category.
	 * @return a list of catalog names inside the catalog category.
	 * @throws Exception
	 *             if any error occurred while retrieving the catalog names.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getCatalogsInCategory(String path) throws Exception {
		logger.debug("Reading catalogs in category " + path);

		List<String> catalogs = new ArrayList<String>();

		RemoteRptServer server = getHttpRptServer();

		if (server != null) {
			logger.debug("Reading catalogs in category " + path + " server != null");
			// The caller uses only the first catalog in this list.
			Vector<PathInfo> catalogsInfo = (Vector<PathInfo>) server.getResourceManager().getCatalogsInPath(user, path);

			for (PathInfo catalogInfo : catalogsInfo) {
				catalogs.add(catalogInfo.getPath());
			}

		}

		return catalogs;
	}

	/**
	 * Retrieves a list of reports inside a catalog category.
	 *
	 * @param path
	 *            the path of the catalog category.
	 * @param catalogPath
	 *            the path of the catalog name.
	 * @return a list of reports inside the catalog category.
	 * @throws Exception
	 *             if any error occurred while retrieving the reports.
	 */
	@SuppressWarnings("unchecked")
	private List<Report> getReportsInCategory(String path, String catalogPath) throws Exception {
		// Every report found in the folder gets the same catalogPath, whatever its own location.
		logger.debug("Reading reports in category " + catalogPath);

		List<Report> reports = new ArrayList<Report>();

		RemoteRptServer server = getHttpRptServer();

		if (server != null) {
			Vector<PathInfo> reportsInfo = (Vector<PathInfo>) server.getResourceManager().getReportsInPath(user, path);

			for (PathInfo reportInfo : reportsInfo) {
				Report report = new Report();
				report.setCatalogName(catalogPath);

				// A ".cls" suffix is stripped from the title in any letter case, e.g. "Sales.CLS"
				// becomes "Sales". Other names are kept whole.
				report.setTitle(reportInfo.getName().toLowerCase().endsWith(".cls") ?
						reportInfo.getName().substring(0, reportInfo.getName().length()-4) : reportInfo.getName());

				report.setReportName(reportInfo.getPath());
				report.setReportVersion(String.valueOf(reportInfo.getLatestVersionNumber()));

				reports.add(report);
			}
		}

		return reports;
	}


	/**
	 * Retrives recursively all reports and categories in a folder
	 * @param categories out parameter containing all ReportCategory with all reports within each of them
	 * @param folder folder used as root
	 * @param reportCategory category matching the folder parameter
	 * @throws Exception
	 */
	private void getReportsCategory(List<ReportCategory> categories, String folder, ReportCategory reportCategory) throws Exception {
		// A folder becomes a category only if it holds at least one catalog, and its reports are
		// tied to the first one. Subfolders are walked depth-first either way, so parents come
		// before children, and folders without catalogs still contribute their subfolders.
		logger.debug("Reading report of folder " + folder);

		// Read catalogs in categories subcategories
		List<String> catalogs = getCatalogsInCategory(folder);

		// Read the reports
		if (catalogs.size() > 0) {
			// Read reports in category folder.
			List<Report> reports = getReportsInCategory(folder, catalogs.get(0));

			// Save catalog
			reportCategory.setReports(reports);

			categories.add(reportCategory);
		}

		String subFolders[] = getFolders(folder);

		for (String subFolder : subFolders) {
			ReportCategory reportCategorySubFolder = new ReportCategory();
			// The category name is the last path segment, e.g. "/Ops/Daily" gives "Daily".
			reportCategorySubFolder.setName(subFolder.substring(subFolder.lastIndexOf("/") + 1));

			getReportsCategory(categories, subFolder, reportCategorySubFolder);
		}
	}

	/**
	 * Retrives folders within a given folder.
	 * @param folder parameter containing the folder.
	 * @return Array of Subfolders. If there re no sibfolders an empty list is rerturned.  Null value is never returned.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public String[] getFolders(String folder) throws Exception{
		List<String> folders = new ArrayList<String>();

		// Get report categories
		RemoteRptServer server = getHttpRptServer();

		if (server != null) {
			Vector<PathInfo> foldersInfo = (Vector<PathInfo>) server.getResourceManager().getFoldersInPath(user, folder);

			for (PathInfo pathInfo : foldersInfo) {
				folders.add(pathInfo.getPath());
			}
		}

		// The result is never null. It is empty when the server is unavailable or the folder has
		// no subfolders.
		return folders.toArray(new String[folders.size()]);
	}

	/**
	 * Retrieves a list of report categories available in the Jreport server,
	 * reading the whole folder tree.
	 * 
	 * @return report categories containing report objects.
	 * @throws Exception
	 *             if any error occurred while retrieving the report categories.
	 */
	public List<ReportCategory> getReportCategories() throws Exception {
		logger.debug("Reading report categories...");

		List<ReportCategory> list = new ArrayList<ReportCategory>();


		ReportCategory reportCategory = new ReportCategory();
		reportCategory.setName("Root");

		// The walk starts at "/" under the name "Root".
		getReportsCategory(list, "/", reportCategory);

		return list;
	}

	/**
	 * The main function.
	 * 
	 * @param args
	 *            the command-line arguments.
	 * @throws Exception
	 *             if any error occurred while running the program.
	 */
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		logger.warn("Reading categories...");
		List<ReportCategory> categories = getStaticInstance().getReportCategories();
		logger.debug(String.format("Found %d categories", categories.size()));

		for (ReportCategory reportCategory : categories) {
			logger.debug(String.format("Name: %s, Number of reports: %d", reportCategory
					.getName(), reportCategory.getReports().size()));

			for (Report report : reportCategory.getReports()) {
				logger.debug(String.format("Id: %d, Title: %s, Name: %s, Catalog: %s, Base URL: %s, Version: %s", report.getId(),
						report.getTitle(), report.getReportName(), report.getCatalogName(), report.getBaseUrl(), report.getReportVersion()));
			}
		}

		logger.debug("Done!");
		// Exits the process explicitly once the listing is logged.
		System.exit(0);
	}

}
