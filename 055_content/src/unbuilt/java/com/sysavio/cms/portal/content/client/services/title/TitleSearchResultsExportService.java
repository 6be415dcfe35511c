/*
 * Exports title search results to Excel as a title action. execute picks one of two server export
 * calls based on the input type, first adding the selected title ids to the search filter. The
 * server replies with a GUID, and the browser is then sent to the ExportSearchToExcel address to
 * download the file. The row limit maxResultWindowSize is instance state that is refreshed
 * asynchronously from the search index size. A row count above the limit only raises an alert; the
 * export is still requested.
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
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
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

/**
 * Export search results
 *
 */
public class TitleSearchResultsExportService implements ITitleService
{
	/**
	 * Static, so every instance shares the same constants and messages bundles.
	 */
	private static final I18nContentConstants DISPLAY_CONSTANTS = new I18nContentConstants("content");
	private static final I18nContentMessages DISPLAY_MESSAGES = new I18nContentMessages("content");
	/**
	 * Starts at 1,000,000 and is replaced only by a successful, non-null getMaxResultWindow reply.
	 * A failed call leaves the old value in place.
	 */
	private int maxResultWindowSize = 1000000;

	/**
	 * The index names passed to getMaxResultWindow, chosen from the filter's criteria mode.
	 */
	private static final String INDEX_MASTER_TITLES = "master_titles";
	private static final String INDEX_SITE_TITLES = "site_titles";
	private static final String INDEX_SERIES_TITLES = "series_titles";

	/**
	 * One static map is returned by every call to getServiceActionParameters, so a caller that
	 * changes it changes it for all instances.
	 */
	private static final Map<String,String> SERVICE_ACTION_PARAMETERS = new HashMap<String,String>();
	
	static {
		// Lists three title types, so the action applies to master, series and site titles alike.
		SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER, SERIES, SITE"); 
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }
	
	/**
	 * SITE maps to site_titles, SERIES to series_titles, and every other mode to master_titles. A
	 * null mode makes the switch throw a NullPointerException.
	 */
	private void initMaxResultWindowSize(TitleSearchServiceAsync searchService,UiCriteriaMode mode){
		String indexName = null;
		switch (mode){
			case SITE:
				indexName=INDEX_SITE_TITLES;
				break;
			case SERIES:
				indexName=INDEX_SERIES_TITLES;
				break;
			default:
				indexName=INDEX_MASTER_TITLES;
		}
		searchService.getMaxResultWindow(indexName, new NeptuneAsyncCallback<Integer>()
		{
			// Failures are ignored on purpose, so the limit keeps its earlier value.
			@Override
			public void onNeptuneFailure(Throwable cause) { }

			@Override
			public void onNeptuneSuccess(Integer result)
			{
				// The reply is unboxed into the int field only when it is non-null.
				if(result != null)
					maxResultWindowSize = result;
			}
		});
	}
	
	/**
	 * The reply to initMaxResultWindowSize arrives after this method continues, so the limit check
	 * here uses the default or an earlier reply. The callback is called only on failure; success
	 * ends in a page redirect.
	 */
	@Override
	public void execute(List<Long> titleIds, String value,final IActionInput input, final AsyncCallback<IOperationResult> callback)
    {
        // A new RPC proxy is created on each call.
        final TitleSearchServiceAsync searchService = (TitleSearchServiceAsync)GWT.create(TitleSearchService.class);
        NeptuneAsyncCallback<String> exportCallback = new NeptuneAsyncCallback<String> ()
        {
            public void onNeptuneFailure(Throwable cause)
            {
                callback.onFailure(cause);
            };

            public void onNeptuneSuccess(String result)
            {
                // Replaces the current page location with the download address that carries the
                // server's GUID, so the current page is not kept in history.
                Window.Location.replace("ExportSearchToExcel?GUID="+result);
            };
        };

        // A TitleListActionInput triggers the site-title export. Any other input is cast to
        // ActionInput, and an input of neither type throws ClassCastException.
        if (input instanceof TitleListActionInput)
        {
        	TitleListActionInput titleListActionInput = (TitleListActionInput)input;
        	final UITitleFilter filter = titleListActionInput.getFilter();
        	initMaxResultWindowSize(searchService,filter.getCriteriaMode());
            
            List<UiColumn> displayColumns = titleListActionInput.getDisplayColumns();
            int totalRecCount = titleListActionInput.getRecordCount();
            // Worked example: 1,500,000 records against the default 1,000,000 shows the alert, and
            // the export request below still goes out.
            if (totalRecCount > maxResultWindowSize)
            {
                Window.alert(DISPLAY_MESSAGES.exportLimit(maxResultWindowSize));
            }
            // Tracking sites export as TRACKING; everything else exports as DISTRIBUTION.
            UISiteType siteType = titleListActionInput.isTrackingSite() ? UISiteType.TRACKING
                    : UISiteType.DISTRIBUTION;
            searchService.performExportSiteTitleToExcel(addIdsFilter(titleIds, filter), displayColumns, siteType,
                    titleListActionInput.getSiteId(), titleListActionInput.getSiteTitleStatus(), exportCallback);
        }
        else
        {
        	ActionInput actionInput = (ActionInput)input;
        	final UITitleFilter filter = actionInput.getTitleFilter();
        	initMaxResultWindowSize(searchService,filter.getCriteriaMode());
	
	        // This path takes the data provider's export columns rather than the displayed
	        // columns.
	        List<UiColumn> exportColumns = actionInput.getDp().getExportColumns();
	        int totalRecCount = actionInput.getDp().getPageFeature().getRecordCount();
	        
	        if (totalRecCount > maxResultWindowSize)
	        {
	            Window.alert(DISPLAY_MESSAGES.exportLimit(maxResultWindowSize));
	        }
	        searchService.performExportToExcel(addIdsFilter(titleIds, filter), exportColumns, exportCallback);
        }
    }

    /**
     * Returns curFilter unchanged, even when it is null, if no ids are given. Otherwise it turns
     * the ids into strings, for example 12 and 40 become "12" and "40", and builds an IN condition
     * on the field "id".
     */
    private UITitleFilter addIdsFilter(List<Long> titleIds, UITitleFilter curFilter)
    {
        if (titleIds == null || titleIds.isEmpty())
        {
            return curFilter;
        }

        List<String> ids = new ArrayList<String>();
        for (Long titleId : titleIds)
        {
            ids.add(String.valueOf(titleId));
        }
        UITitleFilterValueNode valueNode = new UITitleFilterValueNode("id", "", UIFieldType.PMM_TITLE,
                BaseOperator.IN, ids, BaseOperator.IN.getParamType(), false, false, UIDataType.STRING,"","","");

        return addIdsFilterInListIfExistAVIFilter(curFilter, valueNode);
    }

    /**
     * add idsFilter in list if filter have AVI filter
     */
    private UITitleFilter addIdsFilterInListIfExistAVIFilter(UITitleFilter uiTitleFilter,
            UITitleFilterValueNode idsValueNode)
    {
        // Four cases. A null filter gives a new filter holding only the id node, with no criteria
        // mode. A list root with an INSIGHTS condition gets the id node appended in place. A
        // single INSIGHTS root is wrapped in a new list together with the id node. In every other
        // case the old conditions are dropped and only the id node is kept, along with the
        // criteria mode.
        UITitleFilter newFilter = new UITitleFilter();
        if (uiTitleFilter == null)
        {
            newFilter.setRootNode(idsValueNode);
            return newFilter;
        }

        newFilter.setCriteriaMode(uiTitleFilter.getCriteriaMode());

        IUITitleFilterNode filter = uiTitleFilter.getRootNode();
        if (filter instanceof UITitleFilterListNode)
        {
            // Only the list's direct children are checked; nested lists are not searched.
            List<IUITitleFilterNode> valueNodeList = ((UITitleFilterListNode)filter).getList();
            for (IUITitleFilterNode valueNode : valueNodeList)
            {
                if (isAVIFilter(valueNode))
                {
                    ((UITitleFilterListNode)filter).addItem(idsValueNode);
                    // Here the caller's own filter object is changed and returned. Running execute
                    // again with the same input therefore appends another id node.
                    return uiTitleFilter;
                }
            }

            // No INSIGHTS child was found, so the selected ids alone define what gets exported.
            newFilter.setRootNode(idsValueNode);
            return newFilter;
        }
        else
        {
            if (isAVIFilter(filter))
            {
                UITitleFilterListNode listNode = new UITitleFilterListNode();
                listNode.addItem(filter);
                listNode.addItem(idsValueNode);
                newFilter.setRootNode(listNode);
                return newFilter;
            }
            else
            {
                newFilter.setRootNode(idsValueNode);
                return newFilter;
            }
        }

    }

    /**
     * Returns true only for a UITitleFilterConditionNode whose field type is INSIGHTS.
     */
    private boolean isAVIFilter(IUITitleFilterNode valueNode)
    {
        if (valueNode instanceof UITitleFilterConditionNode)
        {
            UIFieldType fieldType = ((UITitleFilterConditionNode)valueNode).getFieldType();
            return UIFieldType.INSIGHTS.equals(fieldType);
        }

        return false;
    }

	@Override
	public boolean getConfirmation() {
		// The framework asks the user to confirm before the export runs.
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

	/**
	 * Always queries the master_titles limit, whatever the mode, and completes the callback with
	 * null straight away, without waiting for the reply.
	 */
	@Override
	public void getServiceParameters(IActionInput input, NeptuneAsyncCallback<List<String>> callback) {
		final TitleSearchServiceAsync searchService = (TitleSearchServiceAsync)GWT.create(TitleSearchService.class);
		searchService.getMaxResultWindow(INDEX_MASTER_TITLES, new NeptuneAsyncCallback<Integer>()
		{
			@Override
			public void onNeptuneFailure(Throwable cause) { }

			@Override
			public void onNeptuneSuccess(Integer result)
			{
				if(result != null)
					maxResultWindowSize = result;
			}
		});
		callback.onSuccess(null);
	}

	@Override
	public Map<String, String> getServiceActionParameters() {
		return SERVICE_ACTION_PARAMETERS;
	}

	@Override
	public void gotoResultPage(IOperationResult result, IView sourceView) {
	}

	@Override
	public boolean needTitlesTobeSelected() {
		// Titles need not be selected. With no ids, addIdsFilter leaves the filter as it is and
		// the whole search is exported.
		return false;
	}
    @Override
    public boolean isSelected(ViewInput inputData) {
        return false;
    }

}
