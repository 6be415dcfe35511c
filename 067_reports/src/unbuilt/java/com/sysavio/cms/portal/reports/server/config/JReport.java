/*
 * Queries a JReport server on localhost over RMI to build the list of report categories shown in
 * the portal. A single instance is created when the class loads, and the same static block sets
 * system properties naming the report home and the RMI auth file. getReportCategories starts a
 * depth-first walk at "/". Each folder that holds at least one catalog becomes a ReportCategory
 * with its reports, and its subfolders are visited recursively. The RMI server handle is cached
 * after the first successful lookup. If the server status is unknown, an HTTP GET is sent to the
 * JReport web application and the status is checked once more.
 */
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

public class JReport {
    private static final Logger logger=Logger.getLogger(JReport. class );

    /**
     * Every resource manager query runs as this user.
     */
    private static final String user = "admin";
    private static final String reportHome="/opt/sysavio/jreport/workspace";
    private static final String host="localhost";
    private static final String port="1129";
    /**
     * Singleton created in the static block; getStaticInstance only returns it.
     */
    private static JReport _JReport;

    static{
        logger.info("Starting JReport...");
      _JReport = new JReport();
      // These JVM-wide system properties are set at class load, before any server lookup can
      // happen.
      System.getProperties().put( "reporthome", reportHome );
      System.getProperties().put( "jrs.rmi.auth_file", reportHome+File.separator+"bin"+File.separator+"rmi.auth" );
      logger.info("JReport started...");
  }

    private JReport() {
    }

    public static JReport getStaticInstance() throws Exception {
      return _JReport;
    }

    /**
     * The cached handle stays null until a status check returns 0, so each call retries the lookup
     * while the server is unavailable.
     */
    private RemoteRptServer httpRptServer = null;

    /**
     * Returns the cached remote report server, connecting to it if needed.
     */
    private RemoteRptServer getHttpRptServer() {
      logger.debug("getHttpRptServer()");
        if (httpRptServer == null) {
            try {
              logger.debug("getHttpRptServer(): checking status");
              //get the status of the report server
                int status = -1;
                // Throwable is caught, not just Exception, so any error from the status call
                // leaves status at -1 and leads to the hit-and-recheck path.
                try{
                    status =RemoteReportServerToolkit.getRemoteServerStatus(host, port);
                }
                catch(Throwable ex){
                  logger.debug(ex);
                }
                  logger.debug("JReport Server status: " +status );
                  //if the status is not available then hit the report server to force it
                if(status==-1){
                 // The second status check is not guarded by the inner catch, so if it throws, the
                 // outer catch sets the handle to null and logs the error.
                 hitJReport();
                 status =RemoteReportServerToolkit.getRemoteServerStatus(host, port);
                 logger.debug("JReport Server status after hitting: " +status );
                }
                //if the staus is available then get the remote report server
                if (status == 0) {
                    // Only status 0 produces a connection; any other value leaves the cache null
                    // and the method returns null.
                    httpRptServer = RemoteReportServerToolkit.getRemoteRptServer(host, port);
                }

            } catch (Exception e) {
                httpRptServer = null;
                logger.error(e);
            }
        }
        return httpRptServer;
    }



    public static boolean hitJReport(){
      logger.debug("Hitting JReport Server");
        HttpClient client = new HttpClient();
        GetMethod method = new GetMethod("http://localhost:8080/jreport/jinfonet");
        // The retry handler allows one retry and does not retry a request that was already sent.
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler(1, false));
        try {

            int statusCode = client.executeMethod(method);

            // A non-200 status is only logged; the body is still read and true is returned, so
            // true means the request completed, not that it succeeded.
            if (statusCode != HttpStatus.SC_OK) {
                logger.warn("Method failed: " + method.getStatusLine());
            }


            byte[] responseBody = method.getResponseBody();

            logger.debug(new String(responseBody));

        }catch(Exception ex){
          logger.warn(ex);
          // false is returned only when executing the request or reading the body throws.
          return false;
        }
        finally {
            // The connection is released on every path, including after an exception.
            method.releaseConnection();
        }
        return true;
    }


    /**
     * getCatalogsInCategory() return all the catalogs from the given report folder
     * @param path
     * @return List of Catalogs from the passed in categories folder
     * @throws Exception
     */
    private  List<String> getCatalogsInCategory(String path) throws Exception {
      logger.debug("Reading catalogs in category "+path);
        // Holds the paths of the catalogs directly in path; it stays empty when no server handle
        // is available.
        List <String> catalogs = new ArrayList<String>();
        RemoteRptServer rptServer = getHttpRptServer();
        if (rptServer != null) {
          logger.debug("Reading catalogs in category "+path + " server != null");
            Vector <PathInfo>catalogsInfo = rptServer.getResourceManager().getCatalogsInPath( user, path );
            for (PathInfo pathInfo : catalogsInfo) {
                catalogs.add(pathInfo.getPath() );
            }
            return catalogs;
        }
        return catalogs;
    }
    
    /**
     * getReportsInCategories return a List of Reports from the given category
     * @param path The given category
     * @param name The catalog of the category
     * @return List Report, List containing the reports contained within the category
     * @throws Exception
     */
    private  List<Report> getReportsInCategory(String path,String name) throws Exception {
      logger.debug("Reading reports in category "+name);
        List <Report> reports = new ArrayList<Report>();
        RemoteRptServer rptServer = getHttpRptServer();
        if (rptServer != null) {
            Vector <PathInfo>reportsInfo = rptServer.getResourceManager().getReportsInPath(user, path);
            for (PathInfo pathInfo : reportsInfo) {
                Report report = new Report();
                report.setCatalogName(name);
                // The title drops a trailing ".cls" in any case; e.g. "Sales.CLS" has length 9,
                // and removing the last 4 characters leaves "Sales".
                report.setTitle(pathInfo.getName().toLowerCase().endsWith(".cls") ? pathInfo.getName().substring(0, pathInfo.getName().length() -4):pathInfo.getName());
                report.setReportName(pathInfo.getPath());
                // The latest version number is stored as text.
                report.setReportVersion(String.valueOf(pathInfo.getLatestVersionNumber()));

                reports.add(report);
            }

        }
        return reports;
    }

    /**
     * getReportsCategory tracks down the reports in a given category
     * @param reportCatergories
     * @param path
     * @param category
     * @throws Exception
     */
    private  void getReportsCategory(List<ReportCategory>reportCatergories,String path,ReportCategory category) throws Exception{
         logger.debug("Reading report of folder "+path);
         List<Report> reports =new ArrayList<Report>();
         // Only the first catalog of a folder is used as the catalog name for all of its reports.
         // A folder without catalogs adds no category, but its subfolders are still walked.
         List<String> catalogs =getCatalogsInCategory(path);
         if(catalogs.size()>0){
            reports =getReportsInCategory(path,catalogs.get(0));
           category.setReports(reports);
           reportCatergories.add(category);
         }
        
         String[] folders =getFolders(path);
         for(String folder:folders){
             ReportCategory subFolder =new ReportCategory();
             // The name is the last path segment, e.g. "/Sales/Monthly" gives "Monthly"; the full
             // path is passed on to the next level.
             subFolder.setName( folder.substring( folder.lastIndexOf("/")+1) );
             // Categories are appended in pre-order, so a parent appears before its subfolders in
             // the flat list, and recursion depth equals the folder nesting depth.
             getReportsCategory(reportCatergories, folder, subFolder);
         }
    }

    /**
     * getFolders Returns an array containing all the folders
     * @param src
     * @return String[] array containing the String
     * @throws Exception
     */
    public  String[] getFolders(String src) throws Exception {
        List <String> folders = new ArrayList<String>();
        RemoteRptServer rptServer = getHttpRptServer();
        if (rptServer != null) {
            Vector <PathInfo>foldersInfo=rptServer.getResourceManager().getFoldersInPath(user, src );
            for (PathInfo pathInfo : foldersInfo) {
                folders.add(pathInfo.getPath());
            }
        }
        // An unavailable server yields an empty array, which ends the recursion at this level.
        return folders.toArray(new String[folders.size()]);
    }

    public List<ReportCategory> getReportCategories() throws Exception{
         logger.debug("Reading report categories...");
        List<ReportCategory> reportCategories =new ArrayList<ReportCategory>();
        ReportCategory reportCategory =new ReportCategory();
        // The folder "/" is named "Root" and appears in the result only if "/" itself holds a
        // catalog.
        reportCategory.setName("Root");
        getReportsCategory(reportCategories, "/", reportCategory);
        return reportCategories;
    }

    /**
     * Standalone check that logs every category and its reports; BasicConfigurator sets up console
     * logging first.
     */
    public static void main(String [] args) throws Exception{
        BasicConfigurator.configure();
        logger.warn("Reading categories...");
        List<ReportCategory> reportCategeries =JReport.getStaticInstance().getReportCategories();
        logger.debug(String.format("Found %d categories", reportCategeries.size()));
        for(ReportCategory reportCategory:reportCategeries){
          logger.debug(String.format("Name: %s, Number of reports: %d", reportCategory.getName(),reportCategory.getReports().size()));
          for (Report report:reportCategory.getReports()){
            logger.debug(String.format("Id: %d, Title: %s, Name: %s, Catalog: %s, Base URL: %s, Version: %s",report.getId(),report.getTitle(), report.getReportName(), report.getCatalogName(), report.getBaseUrl(), report.getReportVersion()));
          }
        }
        logger.debug("Done!");
        // Ends the process once logging is done, regardless of other running threads.
        System.exit(0);
    }

}
