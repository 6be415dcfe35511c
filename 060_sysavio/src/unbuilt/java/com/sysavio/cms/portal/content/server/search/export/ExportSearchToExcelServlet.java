/*
 * Streams the results of a previously saved title search to the browser as a UTF-8 CSV download,
 * using the GUID request parameter to find the saved criteria. doGet first requires a
 * "webAuthentication" session attribute. It then takes the saved entry out of
 * TitleSearchExportService and writes a header row through ExportHelper. Next, streamSearchResults
 * runs a bulk search limited to the current user's partner ids, and ExportHelper receives the
 * rows. getDisplayColumns turns the saved UI columns into the ColumnInfo list that both the helper
 * and the search use, so header and data share one column order.
 */
package com.sysavio.cms.portal.content.server.search.export;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.portal.content.server.search.export.TitleSearchExportService.SearchCriteria;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.TitleSearchPropertiesProvider;
import com.sysavio.cms.title.search.entities.UnathorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper.ColumnInfo;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ExportSearchToExcelServlet extends HttpServlet {
   
    private static final Logger logger = Logger.getLogger(ExportSearchToExcelServlet.class);
    private static final long serialVersionUID = 1L;

    /**
     * Looked up once per servlet instance, when the instance is constructed, and shared by all
     * requests it serves.
     */
    private ITitleSearchService searchService = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
   
    /**
     * Starts at 5000 and is not final because the static block below may overwrite it; it is
     * passed to every bulk search call as the limit argument.
     */
    private static int MAX_TITLES_AT_ONCE = 5000;
    
    /** Service that provides previous search by unique identifier */
    private static TitleSearchExportService tses = TitleSearchExportService.getInstance();
    
    static {

        // Any exception from the properties provider is logged and the 5000 default is kept, so
        // loading the class does not fail.
        try {
           /* 
            *  Get titleFetchSize from properties file, keeping the default on error.
            */
            MAX_TITLES_AT_ONCE = TitleSearchPropertiesProvider.getInstance().getMaxTitlesFetchSize();
            
        } catch (Exception e) {
            String msg = "Error while getting titleFetchSize so using default value: ";
            logger.error(msg, e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) {
        // getSession() creates a session when none exists, so an unauthenticated request gets a
        // new empty session and is redirected to an empty relative URL with no body.
        if (req.getSession().getAttribute("webAuthentication") == null) {
            try {
                resp.sendRedirect("");
            } catch (IOException e) {
                logger.error(e);
            }
            return;
        }

        resp.setContentType("application/vnd.ms-excel");
       
        String guid = req.getParameter("GUID");

        // getEntry removes the entry, so each GUID can be exported only once. A repeated GUID, one
        // already expired by the service's timer, or a missing parameter all give null and a 500.
        final SearchCriteria sc = tses.getEntry(guid);
        if (sc == null) {
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Uknown GUID: " + guid);
            } catch (IOException e) {
                logger.error(e);
            }
            return;
        }
        
        resp.addHeader("Content-Disposition", "attachment; filename=" + "searchResults.csv");

        UITitleFilter titleFilter = sc.getFilter();
        
        ServletOutputStream out;
        try {
            // If the output stream cannot be obtained, the failure is only logged and the request
            // ends without an error status.
            out = resp.getOutputStream();
        } catch (IOException e) {
            logger.error(e);
            return;
        }

        // A List of ColumnInfo cannot be passed where a List of SearchColumn is expected, so the
        // same objects are copied, in the same order, into a list of the wider type for the search
        // calls.
        final List<ExportHelper.ColumnInfo> columnInfos = getDisplayColumns(sc.getUiColumns());
        List<SearchColumn> searchColumns = new ArrayList<SearchColumn>(columnInfos.size()); 
        for(ColumnInfo columnInfo: columnInfos) {
            searchColumns.add(columnInfo);
        }

        ExportHelper exportHelper = new ExportHelper(out, Charset.forName("UTF-8"), columnInfos);
      
        try {
           /*
            * Write the header even when no results are found
            */
            exportHelper.addHeader();
            
            // The partner ids found for this user restrict which titles the search may return.
            String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
            try {
              List<Long> partnerIds = SearchPartnerProvider.getParnterIds(userName);
              streamSearchResults(out, titleFilter, partnerIds, exportHelper, searchColumns);
            } catch (UnathorizedUserException ue) {
                logger.warn("A user tried to export a search when they aren't associated with any partners.");
                //Do nothing: the CSV file reports 0 results instead of giving our user a failure.
            }
            
            
            // Reached after a normal search and after the no-partners case, so the client always
            // gets at least the header row unless writing fails.
            out.close();
        } catch (IOException e) {
            // A write failure is logged and answered with a 500 carrying the exception text.
            logger.error(e);
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
            } catch (IOException e1) {
                logger.error(e1);
            }
            return;
        }
    }


    /**
     * Returns a list of ColumnInfo's based on the passed in UI columns 
     * 
     * @param uiColumns
     * @return Returns a list of ColumnInfo's based on the passed in UI columns 
     */
    public static List<ExportHelper.ColumnInfo> getDisplayColumns(final List<UiColumn> uiColumns) {
        // Builds one ColumnInfo per UI column, in the same order; an empty list gives an empty
        // result. Field type is mapped by enum constant name, so FieldType.valueOf throws
        // IllegalArgumentException if a UI field type has no FieldType constant of the same name.
        List<ColumnInfo> result = new ArrayList<ColumnInfo>();
        for (final UiColumn uiCol : uiColumns) {
            ColumnInfo sc = new ColumnInfo(
                                            uiCol.getDisplayName(), 
                                            uiCol.isQuickInfoField(), 
                                            uiCol.getName(), 
                                            uiCol.getSectionName(),
                                            FieldType.valueOf(uiCol.getFieldType().name()), 
                                            uiCol.getDataType().name(),
                                            uiCol.isMultiValued());
            if (uiCol.isQuickInfoField()) {
                sc.setQuickInfoField(true);
            }

            result.add(sc);
        }

        return result;
    }

    private void streamSearchResults(ServletOutputStream out, UITitleFilter titleFilter, List<Long> partnerIDs, ExportHelper exportHelper, List<SearchColumn> searchColumns) throws IOException {
        // The criteria mode is mapped between the two enums by constant name, as with the sort
        // order and field type below.
        CriteriaMode criteriaMode = CriteriaMode.valueOf(titleFilter.getCriteriaMode().name());
        // A quick-search root node is run as a free-text bulk search with explicit sorting. Any
        // other root is converted into a full TitleFilter and run through getTitleBulk.
        if (titleFilter.getRootNode() instanceof UITitleFilterQuickSearch) {
            String searchText = ((UITitleFilterQuickSearch)titleFilter.getRootNode()).getSearchText();
            // Requires the saved filter to carry sort info; its column name, section, order and
            // field type are copied one by one into the search's SortingInfo.
            SortingInfo sInfo = new SortingInfo(
                    titleFilter.getSortInfo().getSortColumnName(), 
                    SortOrder.valueOf(titleFilter.getSortInfo().getSortOrder().name()), 
                    titleFilter.getSortInfo().getSortColumnSection(),
                    FieldType.valueOf(titleFilter.getSortInfo().getSortFieldType().name()));
            searchService.qwikSrchBulk(searchText, partnerIDs, sInfo, searchColumns, criteriaMode, 
                    MAX_TITLES_AT_ONCE, exportHelper);
        } else {
            UiTitleFilterService utfs = new UiTitleFilterService();
            TitleFilter filter = new TitleFilter(); 
            utfs.convertTitleFilter(filter, titleFilter);
            // Set after the conversion, so it replaces whatever paging the converted filter
            // carried before the bulk call.
            filter.setPageInfo(new PagingInfo(0, 0));
            searchService.getTitleBulk(filter, partnerIDs, searchColumns,
                    MAX_TITLES_AT_ONCE, exportHelper);
        }
    }
}
