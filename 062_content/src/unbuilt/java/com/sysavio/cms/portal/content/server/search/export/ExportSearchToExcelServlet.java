/*
 * Serves a one-shot download of title search results as a delimited text file. doGet claims search
 * criteria that were registered earlier under a GUID in TitleSearchExportService and writes a
 * header row through ExportHelper. It then runs the search page by page on the request thread,
 * while a single-thread executor writes each page to the response stream. The two threads share a
 * bounded queue of TitleSearchResult pages. The producer always finishes by putting a result with
 * no rows, which the writer treats as the end of the stream. doGet waits for the writer future, so
 * the output stream stays open until every queued page has been written.
 */
package com.sysavio.cms.portal.content.server.search.export;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.neptune.i18n.ThreadScopeLocaleHolder;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.content.server.search.export.TitleSearchExportService.SearchCriteria;
import com.sysavio.cms.portal.content.server.title.TitleSearchServiceImpl;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper.ColumnInfo;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The static services are resolved once, when the class loads, and all requests share them.
 * Per-request state exists only in local variables that are passed from method to method.
 */
public class ExportSearchToExcelServlet extends HttpServlet  {

    private static final long serialVersionUID = 695775287214062010L;

    private static final Logger logger = Logger.getLogger(ExportSearchToExcelServlet.class);

    /**
     * Rows requested per search call. It is also the divisor for the page cap: a max result window
     * of 50000 allows 5 pages.
     */
    private static final int EXPORT_PAGE_SIZE = 10000;

    private static final ITitleSearchService searchService = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

    private static final ISitesCacheService sitesCacheService = InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);

    /**
     * Singleton that holds pending export criteria keyed by GUID.
     */
    private static TitleSearchExportService tses = TitleSearchExportService.getInstance();

    /**
     * Renders the export file to the outputstream.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        resp.setContentType("application/vnd.ms-excel");
        String guid = req.getParameter("GUID");

        // getEntry removes the entry, so each GUID works for one download only. A repeated
        // request, or one made after the timer has expired the entry, gets null and a 500 error.
        SearchCriteria sc = tses.getEntry(guid);
        if (sc == null) {
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Uknown GUID: " + guid);
            } catch (IOException e) {
                logger.error(e);
            }
            return;
        }
        // The header is added before getOutputStream is called and before anything is written,
        // while the response can still take headers.
        resp.addHeader("Content-Disposition", "attachment; filename=" + getExportFileName(sc));
        try (ServletOutputStream out = resp.getOutputStream()) {
            List<ColumnInfo> columnInfos = getDisplayColumns(sc.getUiColumns());
            ExportHelper exportHelper = new ExportHelper(out, StandardCharsets.UTF_8, columnInfos);
            // ColumnInfo is a SearchColumn, so by default the display columns are also the search
            // columns. In site mode with a site id, they are replaced by site-specific
            // conversions, but exportHelper keeps the original ColumnInfo list for output.
            List<SearchColumn> searchColumns  = new ArrayList<>(columnInfos);
            if (sc.getFilter().getCriteriaMode() == UiCriteriaMode.SITE) {
                exportHelper.setCriteriaMode(CriteriaMode.SITE);
                if (sc.getSiteId() != null) {
                    searchColumns = TitleSearchServiceImpl.convertSearchColumns(sc.getUiColumns(), sc.getSiteId());
                    exportHelper.setSiteType(getSiteType(sc.getSiteType()));
                }
            }
            // The header row is written before any search runs, so a search with no matches still
            // yields a file containing the header.
            exportHelper.addHeader();
            // get partner id.
            String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
            // The partner ids restrict every search call below to this user's partners.
            List<Long> partnerIds = SearchPartnerProvider.getParnterIds(userName);
            // stream search results and export to output stream.
            streamSearchResults(sc, partnerIds, exportHelper, searchColumns);

        } catch (IOException e) {
            logger.error(e);
        } 
         catch (UnauthorizedUserException e) {
             logger.warn("A user tried to export a search when they aren't associated with any partners.");
        } 
        catch (Exception ex) {
            logger.error(ex);
            // Once the response is committed, sendError can no longer be used, so the failure is
            // only logged.
            if (!resp.isCommitted()) {
                try {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.toString());
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }

    /*
     * File name is <site name or searchResults>_<CurrentDateTime>.csv
     */
    private String getExportFileName(SearchCriteria sc) {
        // Spaces in the formatted time become underscores. A site named "My Site" gives
        // "My_Site_<time>.csv".
        String currentTime  = GlobalDateFormatUtil.formatDateTime(new Date()).replace(" ", "_");
        String suffix = new StringBuilder("_").append(currentTime).append(".csv").toString();
        String fileName = new StringBuilder("searchResults").append(suffix).toString();
        // The site name is used only in site mode with a site id, and only when the cache returns
        // a site with a non-empty name. Otherwise the name stays "searchResults_<time>.csv".
        if (sc.getFilter().getCriteriaMode() == UiCriteriaMode.SITE && sc.getSiteId() != null) {
            SiteCachable siteCachable = sitesCacheService.getSite(sc.getSiteId()); 
            if (siteCachable != null && !siteCachable.getName().isEmpty()) {
                fileName = new StringBuilder(siteCachable.getName().replace(" ", "_")).append(suffix).toString();
            }
        }
        return fileName;
    }

    private SiteType getSiteType(UISiteType siteType) {
        // Any value other than DISTRIBUTION, including null, maps to TRACKING_SITE.
        return UISiteType.DISTRIBUTION == siteType ? SiteType.DISTRIBUTION_SITE : SiteType.TRACKING_SITE;
    }

    /**
     * Builds one ColumnInfo per UiColumn, keeping the order. The field type is mapped by enum
     * name, so a UI field type whose name has no FieldType constant makes valueOf throw
     * IllegalArgumentException. The data type is passed as its name string.
     */
    protected static List<ColumnInfo> getDisplayColumns(List<UiColumn> uiColumns) {
        List<ColumnInfo> result = new ArrayList<>();
        for (UiColumn uiCol : uiColumns) {
            ColumnInfo sc = new ColumnInfo(uiCol.getDisplayName(), 
                                              uiCol.isQuickInfoField(), uiCol.getName(), 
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

    /*
     * stream query search results to blocking queue, then stream the results
     * in blockingQueue to the OutputStream
     */
    protected void streamSearchResults(SearchCriteria sc, List<Long> partnerIds, ExportHelper exportHelper, List<SearchColumn> searchColumns) 
                                                                                                 throws InterruptedException, ExecutionException {
        logger.info("start to export titles.");
        // A capacity of 5 bounds memory to five waiting pages of up to 10000 rows each. The search
        // thread blocks on put whenever the writer falls behind.
        BlockingQueue<TitleSearchResult> blockingQueue = new ArrayBlockingQueue<>(5);
        // The writer starts before the search so the queue drains as pages arrive. Otherwise put
        // would block for good once five pages were queued.
        Future<Void> exportFuture = doExport(blockingQueue, exportHelper);
        try {
            doSearch(sc, blockingQueue, partnerIds, searchColumns);
        } catch (RuntimeException e) {
            // After a runtime failure in the search, no end marker is queued and the writer would
            // wait in take. cancel(true) interrupts it, and the writer leaves its loop on
            // InterruptedException.
            exportFuture.cancel(true);
            throw e;
        }
        // Blocks until the writer has drained the queue, so doGet's try-with-resources does not
        // close the stream while pages are still being written.
        exportFuture.get();
        logger.info("finish exporting titles");
    }

    /*
     * continue querying titles with the UI title filter into the blocking
     * queue
     */
    protected void doSearch(SearchCriteria sc, BlockingQueue<TitleSearchResult> blockingQueue, List<Long> partnerIds, final List<SearchColumn> searchColumns) {

        UITitleFilter titleFilter = sc.getFilter();
        CriteriaMode criteriaMode = getCriteriaMode(titleFilter.getCriteriaMode());
        String index = ElasticSearchUtil.getElasticSearchIndexName(criteriaMode);
        int maxRecord = ElasticSearchSettingsUtil.getIndexMaxResultWindow(index);
        // Integer division requests only whole pages. A window of 25000 gives 2 pages (offsets 0
        // and 10000), and a window below 10000 gives 0 pages.
        int maxLoopCount = maxRecord / EXPORT_PAGE_SIZE;

        try {
            // A quick-search root node is searched by its free text. Any other root is converted
            // into a TitleFilter for the advanced search.
            if (titleFilter.getRootNode() instanceof UITitleFilterQuickSearch) {
                quickSearch(sc, maxRecord, maxLoopCount, criteriaMode, partnerIds, searchColumns, blockingQueue);
            }
            else {
                advancedSearch(sc, maxLoopCount, criteriaMode, partnerIds, searchColumns, blockingQueue);
            }
            // finish of search results indicator.
            blockingQueue.put(new TitleSearchResult());
        } catch (InterruptedException e) {
            // preserve the interrupted status of the thread.
            logger.warn("Interrupted", e);
            Thread.currentThread().interrupt();
        } catch (InvalidSrchException e) {
            logger.warn(e);
            // Only quickSearch declares InvalidSrchException. The end marker is still queued so
            // the writer finishes, and the file keeps whatever pages were written before the
            // failure.
            try {
                // finish of search results indicator.
                blockingQueue.put(new TitleSearchResult());
            } catch (InterruptedException ie) {
                logger.warn("Interrupted", ie);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Converts a status name to the ordinal of the matching enum constant. The name must match a
     * constant exactly, or valueOf throws IllegalArgumentException. An empty name, or a site type
     * that is neither DISTRIBUTION nor TRACKING, returns null. A null name throws
     * NullPointerException at isEmpty.
     */
    private Integer getSiteTitleStatus(UISiteType siteType, String siteTitleStatus) {
        if (! siteTitleStatus.isEmpty()) {
            if (siteType == UISiteType.DISTRIBUTION) {
                return DistributionStatus.valueOf(siteTitleStatus).ordinal();
            } else if (siteType == UISiteType.TRACKING) {
                return TrackingStatus.valueOf(siteTitleStatus).ordinal();
            }
        }
        return null;
    }

    private CriteriaMode getCriteriaMode(UiCriteriaMode uiCriteriaMode) {
        CriteriaMode criteriaMode;
        // SERIES and SITE map to the same-named modes; every other UI mode maps to MASTER.
        switch (uiCriteriaMode) {
            case SERIES: 
                criteriaMode = CriteriaMode.SERIES;
                break;
            case SITE: 
                criteriaMode = CriteriaMode.SITE;
                break;
            default:
                criteriaMode = CriteriaMode.MASTER;
                break;
        }
        return criteriaMode;
    }

    /*
     * start up the new thread to export search results from blocking queue.
     */
    protected Future<Void> doExport(BlockingQueue<TitleSearchResult> blockingQueue, ExportHelper exportHelper) {
        // The locale is read here, on the request thread, and handed to the writer, which sets it
        // on its own executor thread.
        String locale = ThreadScopeLocaleHolder.getInstance().getThreadScopeLocaleValue();
        // Each export gets its own executor. Calling shutdown right after submit still lets the
        // submitted task run, and the thread ends when that task completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // submit(Runnable) returns Future<?>, and this cast lets callers hold it as Future<Void>;
        // its get returns null on success.
        Future<Void> future = (Future<Void>) executor.submit(() -> writeRecords(blockingQueue, exportHelper, locale));
        executor.shutdown();
        return future;
    }

    private void writeRecords(BlockingQueue<TitleSearchResult> blockingQueue, ExportHelper exportHelper, String locale) {
        // loop querying the blockingQueue, exit the loop if there is no
        // data(finish of search)
        Set<Long> lastPageIdSet = new HashSet<>();

        // The writer thread's own locale, put back in the finally block after every queue item.
        String originLocale = ThreadScopeLocaleHolder.getInstance().getThreadScopeLocaleValue();
        while (true) {
            try {
                // Blocks until the search thread puts a page or the end marker, or until cancel
                // interrupts this thread.
                TitleSearchResult result = blockingQueue.take();
                // save and sync the local from search pages.
                ThreadScopeLocaleHolder.getInstance().setThreadScopeLocale(locale);               
                if (result.getRows() == null || result.getRows().isEmpty()) {
                    // no more results exit while loop
                    logger.info("all matching titles exported , exit the export thread. ");
                    break;
                }
                List<TitleSearchResult.SearchRow> toBeExportList = getExportSet(result, lastPageIdSet);
                exportHelper.handleRecords(toBeExportList);
            } catch (InterruptedException e) {
                logger.error("fail to take the search result ", e);
                Thread.currentThread().interrupt();
                break;
            }
            catch (IOException e) {
                // IOException and RuntimeException only log and continue, so a failed page is
                // skipped and the loop keeps draining the queue.
                logger.error("fail to write to outputstream ", e);
            } catch (RuntimeException e) {
                logger.error("fail to write the search result ", e);
            } finally {
                // clear locale sync from search pages.
                ThreadScopeLocaleHolder.getInstance().setThreadScopeLocale(originLocale);
            }
        }
    }

    /**
     * Only a leading run of already-seen ids is dropped; the scan stops at the first new id. For
     * example, with previous ids {7,8,9} and current rows [8,9,10,11], two rows are skipped,
     * [10,11] is returned, and the set becomes {8,9,10,11}. The result is a subList view of the
     * page's rows.
     */
    private List<SearchRow> getExportSet(TitleSearchResult result, Set<Long> exportedSet) {
        List<SearchRow> rows = result.getRows();
        // skip the leading rows that were already exported with the last page
        // and export the rest.
        int exportedTitleCount = 0;
        for (SearchRow row : rows) {
            if (!exportedSet.contains(row.getId())) {
                break;
            }
            logger.info("already contains title: " + row.getId() + " in the last page.");
            exportedTitleCount++;
        }
        // clear the existing titleId set, add current new page titleId set.
        exportedSet.clear();
        for (SearchRow row : rows) {
            exportedSet.add(row.getId());
        }
        return rows.subList(exportedTitleCount, rows.size());
    }

    private void quickSearch(SearchCriteria sc, int maxRecord, int maxLoopCount, CriteriaMode criteriaMode, List<Long> partnerIds, List<SearchColumn> searchColumns, BlockingQueue<TitleSearchResult> blockingQueue) throws InvalidSrchException, InterruptedException {

        UITitleFilter titleFilter = sc.getFilter();
        // The cast relies on doSearch having checked that the root node is a
        // UITitleFilterQuickSearch.
        String searchText = ((UITitleFilterQuickSearch) titleFilter.getRootNode()).getSearchText();
        // Search criteria is always the same for each successive page.
        // adjust the paging information after each execution.
        SortingInfo sortInfo = new SortingInfo(titleFilter.getSortInfo().getSortColumnName(),
                                                    SortOrder.valueOf(titleFilter.getSortInfo().getSortOrder().name()),
                                                    titleFilter.getSortInfo().getSortColumnSection(), FieldType.valueOf(titleFilter.getSortInfo().getSortFieldType().name()));
        int i = 0;
        while (i < maxLoopCount) { 
            //Reset the title filter paging index/size  
            PagingInfo pagingInfo = new PagingInfo(EXPORT_PAGE_SIZE * (i), EXPORT_PAGE_SIZE);            
            TitleSearchResult result;

            // The site-targeted search needs both site mode and a site id. Without a site id, the
            // general search runs, using the criteria mode.
            if (criteriaMode == CriteriaMode.SITE && sc.getSiteId() != null) {
                SiteType siteType = getSiteType(sc.getSiteType());
                Integer siteTitleStatusInt = getSiteTitleStatus(sc.getSiteType(), sc.getSiteStatus());
                result = searchService.getTargetedTitlesQuickSearch(searchText, partnerIds, pagingInfo, sortInfo, searchColumns, siteType, sc.getSiteId(), siteTitleStatusInt);
            } else {
                result = searchService.getTitlesQuickSearch(searchText, partnerIds, pagingInfo, sortInfo, searchColumns, criteriaMode);
            }
            // The page is queued before hasMoreResults is checked, so the final page is still
            // exported.
            blockingQueue.put(result);
            if (!result.hasMoreResults()) {
                // no more search results.
                long exportedCount = maxRecord > result.getCount() ? result.getCount() : maxRecord; 
                logger.info("finish to export " + exportedCount + " titles");
                break;
            }
            i++;
        }
    }

    private void advancedSearch(SearchCriteria sc, int maxLoopCount, CriteriaMode criteriaMode, List<Long> partnerIds, List<SearchColumn> searchColumns, BlockingQueue<TitleSearchResult> blockingQueue) throws InterruptedException {
        int i = 0;
        // The UI filter is converted once, and the same TitleFilter is reused with only its page
        // info changing each iteration.
        TitleFilter filter = new TitleFilter();
        UiTitleFilterService utfs  = new UiTitleFilterService();
        utfs.convertTitleFilter(filter, sc.getFilter());    

        while (i < maxLoopCount) {
            //Reset the title filter paging index/size  
            filter.setPageInfo(new PagingInfo(EXPORT_PAGE_SIZE * (i), EXPORT_PAGE_SIZE));
            TitleSearchResult result;

            if (criteriaMode == CriteriaMode.SITE && sc.getSiteId() != null) {
                SiteType siteType = getSiteType(sc.getSiteType());
                Integer siteTitleStatusInt = getSiteTitleStatus(sc.getSiteType(), sc.getSiteStatus());
                result = searchService.getSearchResults(filter, partnerIds, searchColumns, siteType, sc.getSiteId(), siteTitleStatusInt);
            } else {
                result = searchService.getSearchResults(filter, partnerIds, searchColumns);
            }
            blockingQueue.put(result);
            if (!result.hasMoreResults()) {
                // no more search results.
                logger.info("finish to export " + result.getCount());
                break;
            }
            i++;
        }
    }
}
