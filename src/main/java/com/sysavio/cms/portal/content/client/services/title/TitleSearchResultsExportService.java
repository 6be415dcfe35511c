/*
 * Client-side title action that exports search results to Excel. Execute takes the filter, columns
 * and record count from either a TitleListActionInput or an ActionInput, narrows the filter to the
 * given ids when any are passed, and asks TitleSearchService to build the export. The server
 * answers with an id, and the browser is sent to the ExportSearchToExcel URL carrying it. The
 * per-index result limit is fetched asynchronously into a shared field, and checkRecordCount
 * compares against whatever value that field holds when it runs. The remaining interface methods
 * return fixed values, offering this action for multiple updates of master, series and site
 * titles.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionInput;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleListActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*This service is created from UI only. Its actual processing is done on server. */
public class TitleSearchResultsExportService implements ITitleService
{
    private static final I18nContentConstants DISPLAY_CONSTANTS = new I18nContentConstants("content");
    private static final I18nContentMessages DISPLAY_MESSAGES = new I18nContentMessages("content");
    /**
     * Limit used by checkRecordCount. It starts at 1000000 and is overwritten only when a
     * getMaxResultWindow response carries a non-null value, so it keeps the last value received.
     */
    private int maxResultWindowSize = 1000000;
    //search index names
    private static final String INDEX_MASTER_TITLES = "master_titles";
    private static final String INDEX_SITE_TITLES = "site_titles";
    private static final String INDEX_SERIES_TITLES = "series_titles";
    /**
     * Returned as is by getServiceActionParameters, so every caller shares this one map.
     * ActionListDataProvider matches its TITLE_TYPE and UPDATE_TYPE entries to decide where the
     * action is listed.
     */
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static{
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER, SERIES, SITE");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }

    private void initMaxResultWindowSize(TitleSearchServiceAsync searchService, UiCriteriaMode mode) {
        //get index name for the criteria mode
        String indexType;
        // SERIES and SITE each have their own index, and every other mode, MASTER included, uses
        // the master index.
        switch (mode){
            case SERIES:
                indexType = INDEX_SERIES_TITLES;
                break;
            case SITE:
                indexType = INDEX_SITE_TITLES;
                break;
            default:
                indexType = INDEX_MASTER_TITLES;
        }
        // The field changes only when the response arrives, which may be after the caller has
        // already run checkRecordCount. Failures are ignored and leave the previous limit in
        // place.
        searchService.getMaxResultWindow(indexType, new NeptuneAsyncCallback<Integer>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
            }
            @Override
            public void onNeptuneSuccess(Integer result) {
                if (result != null) {
                    maxResultWindowSize = result;
                }
            }
        });
    }

    @Override
    public void getServiceParameters(IActionInput input,	NeptuneAsyncCallback<List<String>> callback) {
        // no parameters
        final TitleSearchServiceAsync searchService = (TitleSearchServiceAsync)GWT.create(TitleSearchService.class);
        // Queries the master index whatever the input's mode.
        searchService.getMaxResultWindow(INDEX_MASTER_TITLES, new NeptuneAsyncCallback<Integer>() {
            @Override
            public void onNeptuneSuccess(Integer result) {
                if (result != null) {
                    maxResultWindowSize = result;
                }
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                //do nothing
            }
        });
        // Reports success with no parameters at once, without waiting for the limit request above.
        callback.onSuccess(null);
    }

    @Override
    public Map<String, String> getServiceActionParameters() {
        return SERVICE_ACTION_PARAMETERS;
    }

    @Override
    public void gotoResultPage(IOperationResult result, IView sourceView) {
        // do nothing
    }

    @Override
    public boolean isSelected(ViewInput inputData) {
        return false;
    }

    @Override
    public void execute(List<Long> ids, String serviceParameter,
            IActionInput input, final AsyncCallback<IOperationResult> callback) {
        final TitleSearchServiceAsync searchService =
                (TitleSearchServiceAsync)GWT.create(TitleSearchService.class);
        // Only failures reach the caller's callback. On success the returned id is put into the
        // export URL and the current page is replaced by it.
        final NeptuneAsyncCallback<String> exportCallback = new NeptuneAsyncCallback<String>() {
            @Override
            public void onNeptuneSuccess(String result) {
                Window.Location.replace("ExportSearchToExcel?GUID=" + result);
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }
        };

        // Title list inputs carry the columns, record count and site details directly. Any other
        // input is cast to ActionInput, which throws ClassCastException if it is not one.
        if(input instanceof TitleListActionInput){
            TitleListActionInput actionInput = (TitleListActionInput)input;
            UITitleFilter filter = actionInput.getFilter();
            //get index name to set max result window size
            this.initMaxResultWindowSize(searchService, filter.getCriteriaMode());

            List<UiColumn> exportColumns = actionInput.getDisplayColumns();
            //if the search result is too big, give the user an alert.
            int recordCounts = actionInput.getRecordCount();
            // The alert only warns, and the export request below is sent whatever the count.
            this.checkRecordCount(recordCounts);
            // Tracking sites export as TRACKING and all others as DISTRIBUTION.
            UISiteType siteType = actionInput.isTrackingSite()?UISiteType.TRACKING:UISiteType.DISTRIBUTION;
            searchService.performExportSiteTitleToExcel(addIdsFilter(ids, filter), exportColumns, siteType, actionInput.getSiteId(), actionInput.getSiteTitleStatus(), exportCallback);
        }else{
            ActionInput actionInput = (ActionInput)input;
            UITitleFilter filter = actionInput.getTitleFilter();
            //get index name to set max result window size
            this.initMaxResultWindowSize(searchService, filter.getCriteriaMode());
            List<UiColumn> exportColumns = actionInput.getDp().getExportColumns();
            int recordCounts = actionInput.getDp().getPageFeature().getRecordCount();
            this.checkRecordCount(recordCounts);
            searchService.performExportToExcel(addIdsFilter(ids, filter), exportColumns, exportCallback);
        }
    }

    /**
     * With null or empty ids the search filter is returned unchanged, so the whole result set is
     * exported. Otherwise a new filter keeps only the criteria mode and one IN condition on the id
     * field, dropping the original criteria. For example, ids 5 and 12 become the strings "5" and
     * "12".
     */
    private UITitleFilter addIdsFilter(List<Long> ids, UITitleFilter filter) {
        if (ids == null || ids.isEmpty()){
            return filter;
        }
        //override the filter
        List<String> idsStr = new ArrayList<String>();
        for (Long id : ids){
            idsStr.add(String.valueOf(id));
        }
        UITitleFilter newFilter = new UITitleFilter();
        newFilter.setCriteriaMode(filter.getCriteriaMode());
        UITitleFilterValueNode idsValueNode = new UITitleFilterValueNode(
                "id", "", UIFieldType.PMM_TITLE, BaseOperator.IN,
                idsStr, BaseOperator.IN.getParamType(), false, false,
                UIDataType.STRING, "", "", "");
        newFilter.setRootNode(idsValueNode);
        return newFilter;
    }

    private void checkRecordCount(int recordCounts) {
        // The test is strictly greater, so a count equal to the limit raises no alert. With the
        // default limit of 1000000, a count of 1000001 triggers it.
        if(recordCounts > maxResultWindowSize){
            Window.alert(DISPLAY_MESSAGES.exportLimit(maxResultWindowSize));
        }
    }

    @Override
    public boolean needTitlesTobeSelected() {
        return false;
    }

    @Override
    public boolean getConfirmation() {
        return true;
    }

    @Override
    public String getDescription() {
        return DISPLAY_CONSTANTS.titleSearchResultsExportServiceDescription();
    }

    @Override
    public String getName() {
        return DISPLAY_CONSTANTS.titleSearchResultsExportName();
    }
}
