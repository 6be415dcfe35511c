/*
 * Serves a CSV download of title search results whose criteria were stored earlier under the GUID
 * request parameter. The request thread runs the search page by page and puts each page on a
 * bounded queue. A separate single-thread task takes pages off that queue and writes their rows
 * through an ExportHelper onto the response stream. The header row is written before streaming
 * starts, and the search side ends with an empty result so the writer loop stops. Failures from
 * either thread reach doGet, which logs them; for exceptions other than IOException and
 * UnauthorizedUserException it also sends a 500 status if the response is not yet committed.
 */
package com.sysavio.cms.portal.content.server.search.export;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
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
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ExportSearchToExcelServlet extends HttpServlet {

	private static final long serialVersionUID = 695775287214062010L;

	private static final Logger logger = Logger.getLogger(ExportSearchToExcelServlet.class);
	
	/**
	 * Rows fetched per search call. It also divides the index's maximum result window to give the
	 * number of pages fetched: a window of 50000 gives 5 pages at offsets 0, 10000, 20000, 30000
	 * and 40000.
	 */
	private static final int EXPORT_PAGE_SIZE = 10000;
	private static final ITitleSearchService searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
	private static final ISitesCacheService sitesCacheService = InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);
	
	/**
	 * Shared store of pending export criteria; doGet looks up the entry for the request's GUID
	 * here.
	 */
	private static TitleSearchExportService tses = TitleSearchExportService.getInstance();
	
	
	protected void doGet( HttpServletRequest req, HttpServletResponse resp ) {
		resp.setContentType("application/vnd.ms-excel");
        
        String guid = req.getParameter("GUID");
        // The criteria must already be registered under this GUID; an unknown or missing GUID
        // gives null, and a 500 response is sent before any body is written.
        TitleSearchExportService.SearchCriteria sc = tses.getEntry(guid);
        
        if (sc == null){
        	try {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,new StringBuilder("Uknown GUID: ").append(guid).toString());
			} catch (IOException e) {
				logger.error(e);
			}
        	return;
        }
        
        // Set before any body bytes are written, since headers added after the response commits
        // have no effect.
        resp.addHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(getExportFileName(sc)).toString());
        UITitleFilter titleFilter = sc.getFilter(); 
        
        try(ServletOutputStream out = resp.getOutputStream()){ 
        	
        	List<ColumnInfo> columnInfos = getDisplayColumns(sc.getUiColumns());
            ExportHelper exportHelper = new ExportHelper(out, StandardCharsets.UTF_8, columnInfos);
            // Defaults to the display columns themselves, because ColumnInfo is a SearchColumn.
            // Only site mode with a site id swaps in site-specific columns built from that id.
            List<SearchColumn> searchColumns = new ArrayList<>(columnInfos);
            if (sc.getFilter().getCriteriaMode() == UiCriteriaMode.SITE) {
                exportHelper.setCriteriaMode(CriteriaMode.SITE);
                if (sc.getSiteId() != null) {
                	searchColumns = TitleSearchServiceImpl.convertSearchColumns(sc.getUiColumns(), sc.getSiteId());
                	exportHelper.setSiteType(getSiteType(sc.getSiteType()));
                }
            }
            // Written on the request thread before the writer task starts, so the header is always
            // the first line of the file.
            exportHelper.addHeader();
            
            String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
			// These partner ids are passed unchanged to every page of the search.
			List<Long> partnerIds = SearchPartnerProvider.getParnterIds(userName);     
        	
        	streamSearchResults(titleFilter, partnerIds, exportHelper, searchColumns, sc.getSiteId(), sc.getSiteType(), sc.getSiteStatus());
        } catch (IOException e) {
			logger.error(e);
		} catch (UnauthorizedUserException e) {
			logger.warn("A user tried to export a search when they aren't associated with any partners.");
		} catch (Exception e) {
			logger.error(e);
			try {
				// If rows have already been flushed, the status is committed and sendError cannot
				// be used, so it is only attempted while nothing has been sent.
				if (!resp.isCommitted()) {
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
				}
			} catch (IOException e1) {
				logger.error(e1);
			}
		}
	}
	
	private String getExportFileName(TitleSearchExportService.SearchCriteria sc) {
		// The file is named like searchResults_<time>.csv, with spaces in the formatted time
		// turned into underscores. In site mode a known site named "My Site" gives
		// My_Site_<time>.csv instead.
		String currentTime = GlobalDateFormatUtil.formatDateTime(new Date()).replace(" ", "_");
		String suffix =  new StringBuilder("_").append(currentTime).append(".csv").toString();
		String fileName = new StringBuilder("searchResults").append(suffix).toString();
		if (sc.getFilter().getCriteriaMode() == UiCriteriaMode.SITE && sc.getSiteId() != null) {
			SiteCachable siteCachable = sitesCacheService.getSite(sc.getSiteId());
			if (siteCachable != null && !siteCachable.getName().isEmpty()) {
				fileName =  new StringBuilder(siteCachable.getName().replace(" ", "_")).append(suffix).toString(); 
			}
		}		
			
		return fileName;
	}
	
	private SiteType getSiteType(UISiteType siteType) {
    	// Any value other than DISTRIBUTION, null included, maps to TRACKING_SITE.
    	return UISiteType.DISTRIBUTION == siteType ? SiteType.DISTRIBUTION_SITE : SiteType.TRACKING_SITE;
    }
	
	public static List<ColumnInfo> getDisplayColumns(List<UiColumn> uiColumns) {
		List<ColumnInfo> result = new ArrayList<>();
		for (UiColumn uiCol: uiColumns) {
			// The field type is mapped by enum constant name, so valueOf throws
			// IllegalArgumentException if FieldType has no constant with the UI type's name.
			ColumnInfo sc = new ColumnInfo(uiCol.getDisplayName(),
					uiCol.isQuickInfoField(),
					uiCol.getName(),
					uiCol.getSectionName(),
					FieldType.valueOf(uiCol.getFieldType().name()),
					uiCol.getDataType().name(),
					uiCol.isMultiValued());
			
			if(uiCol.isQuickInfoField()){
		    	sc.setQuickInfoField(true);
		    }
			result.add(sc);
		}
		return result;
	}
	
	
	private void streamSearchResults(UITitleFilter titleFilter, List<Long> partnerIds, ExportHelper exportHelper, List<SearchColumn> searchColumns,
			Integer siteId, UISiteType siteType, String siteTitleStatus) throws Exception {
        logger.info("start to export titles.");

        // Capacity 5 means at most five fetched pages, up to 50000 rows, wait for the writer; the
        // search thread blocks in put until the writer catches up.
        BlockingQueue<TitleSearchResult> blockingQueue = new ArrayBlockingQueue<>(5);
        // The consumer is started before the producer, so pages are written as they arrive instead
        // of being buffered.
        Future<?> exportFuture = doExport(blockingQueue, exportHelper);
        try {
            doSearch(blockingQueue, titleFilter, partnerIds, searchColumns, siteId, siteType, siteTitleStatus);
        } catch (Exception e) {
            // Interrupting the writer wakes it from take, so its thread ends instead of waiting
            // forever for the closing empty result.
            exportFuture.cancel(true);
            throw e;
        }
        exportFuture.get(); // make sure export task is done. ExcecutionException will be propagated here.

        logger.info("finish exporting titles");
    }
	
	
	private void doSearch( BlockingQueue<TitleSearchResult> blockingQueue, UITitleFilter titleFilter, 
			List<Long> partnerIds, List<SearchColumn> searchColumns, Integer siteId, UISiteType uiSiteType, String siteTitleStatus) 
					throws InvalidSrchException, InterruptedException {
		
		CriteriaMode criteriaMode = getCriteriaMode(titleFilter.getCriteriaMode());		
		String index = ElasticSearchUtil.getElasticSearchIndexName(criteriaMode);
		int maxRecord = ElasticSearchSettingsUtil.getIndexMaxResultWindow(index);
		// Integer division: a window of 25000 gives 2 pages, and rows past offset 20000 are never
		// requested.
		int maxLoopCount = maxRecord/EXPORT_PAGE_SIZE;
		
		if (titleFilter.getRootNode() instanceof UITitleFilterQuickSearch) {
					
			String searchText = ((UITitleFilterQuickSearch) titleFilter.getRootNode()).getSearchText();
			// The sort settings are converted by enum name once and reused for every page.
			SortingInfo sortInfo = new SortingInfo(titleFilter.getSortInfo().getSortColumnName(),
					SortOrder.valueOf(titleFilter.getSortInfo().getSortOrder().name()),
					titleFilter.getSortInfo().getSortColumnSection(),
					FieldType.valueOf(titleFilter.getSortInfo().getSortFieldType().name()));
			
			for (int i = 0; i < maxLoopCount; i++) {
				PagingInfo pagingInfo = new PagingInfo(i * EXPORT_PAGE_SIZE, EXPORT_PAGE_SIZE);
				TitleSearchResult result;
				
				if (criteriaMode == CriteriaMode.SITE && siteId != null) {
					SiteType siteType = getSiteType(uiSiteType);
					Integer siteTitleStatusInt = getSiteTitleStatus(uiSiteType, siteTitleStatus);
					result = searchService.getTargetedTitlesQuickSearch (searchText, partnerIds, pagingInfo, sortInfo, searchColumns, siteType, siteId, siteTitleStatusInt);
				} else {
					result = searchService.getTitlesQuickSearch(searchText, partnerIds, pagingInfo, sortInfo, searchColumns, criteriaMode);
				}
				
				// Blocks while the queue is full, which gives back-pressure from the writer.
				blockingQueue.put(result);
				
				if (!result.hasMoreResults()) {
					// The logged count is capped at the window size, because no rows beyond it
					// were fetched.
					long exportedCount= maxRecord > result.getCount() ? result.getCount() : maxRecord;
					logger.info(new StringBuilder("finish to export ").append(exportedCount).append(" titles").toString());
					break;
				}
			}
		} else {
			
			UiTitleFilterService utfs = new UiTitleFilterService();
			TitleFilter	filter = new TitleFilter();
			// The filter is converted once; the loop only changes its page info before each call.
			utfs.convertTitleFilter(filter, titleFilter);
			
			for (int i = 0; i < maxLoopCount; i++) {	
				filter.setPageInfo(new PagingInfo(i * EXPORT_PAGE_SIZE, EXPORT_PAGE_SIZE));
				TitleSearchResult result = searchService.getSearchResults(filter, partnerIds, searchColumns);		
				blockingQueue.put(result);
				
				if (!result.hasMoreResults()) {
					logger.info(new StringBuilder("finish to export ").append(result.getCount()).toString());
					break;
				}
			}
		}
		
		//set up the complete flag to trigger blocking queue take method to to break.
		blockingQueue.put(new TitleSearchResult());
	}
	
	private Integer getSiteTitleStatus(UISiteType siteType, String siteTitleStatus) {
    	
    	// Turns the status name into the ordinal of the matching status enum for the site type. An
    	// empty name, or a site type that is neither distribution nor tracking, gives null, and an
    	// unknown name makes valueOf throw.
    	if (!siteTitleStatus.isEmpty()) {
    		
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
		
		// SERIES and SITE map to the same-named mode; every other UI mode falls back to MASTER.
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
	
	
	private Future<Void> doExport( BlockingQueue<TitleSearchResult> blockingQueue, ExportHelper exportHelper ) {
        // Each export gets its own executor. Shutdown right after submit lets the running task
        // finish, then lets the thread exit without any later cleanup.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<Void> future = (Future<Void>) executorService.submit(() -> writeRecords(blockingQueue, exportHelper));
        executorService.shutdown();
        return future;
    }
	
	private void writeRecords( BlockingQueue<TitleSearchResult> blockingQueue, ExportHelper exportHelper ) {
        
		Set<Long> lastPageIdSet = new HashSet<>();
		IOException writeFailure = null;
        while(true) {
        	try {
				TitleSearchResult result = blockingQueue.take();
				// A null or empty row list ends the loop. This covers the closing empty result
				// from doSearch and any page that comes back empty.
				if(result.getRows() != null && !result.getRows().isEmpty()) {
					// After a write failure the loop keeps taking pages without writing them, so
					// the search thread is not left blocked on a full queue.
					if (writeFailure == null) {
						List<TitleSearchResult.SearchRow> toBeExportList = getExportSet(result, lastPageIdSet);
						exportHelper.handleRecords(toBeExportList); 
					}
				} else {
					logger.info("all matching titles exported , exit the export thread. ");
	                break;
				}
			} catch (InterruptedException e) {
				logger.error("fail to take the search result ", e);
				// The interrupt flag is restored so the cancelled task's thread still sees it.
				Thread.currentThread().interrupt();
				return;
			}  catch (IOException e) {
				logger.error("fail to write to outputstream ", e);
				writeFailure = e;
			} catch (RuntimeException e) {
				logger.error("fail to write the search result ", e);
				writeFailure = new IOException(e);
			}
        }
		// Thrown from the task, this reaches streamSearchResults as an ExecutionException from
		// exportFuture.get().
		if (writeFailure != null) {
			throw new UncheckedIOException(writeFailure);
		}
    }
     
	// skips the leading rows that were already exported with the previous page.
	private List<TitleSearchResult.SearchRow> getExportSet(TitleSearchResult result, Set<Long> exportedSet) {
		
		List<TitleSearchResult.SearchRow> rows = result.getRows();
		int exportedTitleCount = 0;
		// Only the leading run counts. If the previous page held ids {7, 8, 9} and this page has
		// 8, 9, 10, 11, the count is 2 and only 10 and 11 are returned.
		for(TitleSearchResult.SearchRow row : rows ) {
			if(exportedSet.contains(row.getId())) {
				logger.info(new StringBuilder("already contains title: ").append(row.getId()).append(" in the last page.").toString());
				exportedTitleCount += 1;;
			} else {
				break;
			}
		}
		
		// The set is replaced rather than extended, so each page is compared only with the page
		// just before it.
		exportedSet.clear();
		for(TitleSearchResult.SearchRow row : rows ) {
			exportedSet.add(row.getId());
		}
		
		// Returns a view backed by the page's row list, not a copy.
		return rows.subList(exportedTitleCount, rows.size());
	}

}
