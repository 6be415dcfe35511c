/*
 * Wraps a lazily created TitleSearchPanel and converts its state to and from anchor strings.
 * getAnchor emits a TitleView's own anchor, the token "Results", or the non-empty criteria ids and
 * request values. setWidgetAnchor resets the panel and then restores it. An anchor with a title id
 * is renamed into the keys TitleView uses and shown in the results slot. Otherwise the ids and
 * request values are copied into the panel, and title view cancels and anchor changes go through
 * TitleViewEventHandler.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.series.SeriesTitleView;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * View of a search criteria panel to start a search. Once search is complete, then show
 * the search result panel.
 */
class TitleSearchView extends LazyView {
    /**
     * Null until createWidget runs; getAnchor returns null in that state, and setWidgetAnchor
     * expects the widget to exist already.
     */
    private TitleSearchPanel widget = null;
    /**
     * Kept here so a panel created later by createWidget still receives it.
     */
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    private UiCriteriaMode criteriaMode;

    /**
     * Anchor token keys; transformAnchor renames the title-related ones to the key names TitleView
     * reads.
     */
    private static final String SCHEDULE_ID = "scheduleId";
    private static final String TITLE_LIST_ID = "titleListId";
    private static final String LICENSE_ID = "licenseId";
    private static final String ACTION = "action";
    private static final String REQUEST_KEY = "request_key";
    private static final String TITLE_ID = "titleId";
    private static final String LIST_OF_ASSET_IDS = "listOfAssetIds";
    /**
     * Fallback history token used when a title anchor carries no return anchor.
     */
    private static final String CONTENT_SEARCH_ANCHOR = "Content.Search";
    private static final String RETURN_ANCHOR = "returnAnchor";
    
    public TitleSearchView(UiCriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }

    /**
     * Create a ViewWidget.
     */
    protected Widget createWidget() {
        // The notifier is copied only if one was set before creation; setAnchorChangeNotifier
        // covers the opposite order.
        widget = new TitleSearchPanel(ClientAuthorizationManager.getSecurity(), criteriaMode);
        if (anchorChangeNotifier != null) {
            widget.setAnchorChangeNotifier(anchorChangeNotifier);
        }
        return widget;
    }

    /**
     * @return an anchor to restore the state the widget.
     */
    public String getAnchor() {
        if (widget == null) {
            return null;
        }
        // In the results view, a TitleView supplies its own anchor and any other results widget
        // yields the literal "Results".
        if (widget.isShowingSearchResultsView()) {
        	Widget searchResultWidget = widget.getSearchResultsView();
        	if (searchResultWidget instanceof TitleView) {
        		return ((TitleView)searchResultWidget).getAnchor();
        	} else {
        		return "Results";
        	}
        }
       
        // Only non-zero ids are written. For example, scheduleId 12 with titleListId 0 and
        // licenseId 0 produces a single scheduleId token.
        Map<String, String> anchorTokens = new HashMap<String, String>();
        if (widget.getTitleListViewInput().getScheduleId() != 0) {
            long scheduleId = widget.getTitleListViewInput().getScheduleId();
            anchorTokens.put(SCHEDULE_ID, String.valueOf(scheduleId));
        }
        if (widget.getTitleListViewInput().getTitleListId() != 0) {
            long titleListId = widget.getTitleListViewInput().getTitleListId();
            anchorTokens.put(TITLE_LIST_ID, String.valueOf(titleListId));
        }

        if (widget.getTitleListViewInput().getLicenseId() != 0) {
            long licenseId = widget.getTitleListViewInput().getLicenseId();
            anchorTokens.put(LICENSE_ID, String.valueOf(licenseId));
        }

        // Action and asset ids are written only together with a request key, mirroring
        // setWidgetAnchor, which applies them only when a key parses.
        if (widget.getRequestKey() != null) {
            anchorTokens.put(REQUEST_KEY, widget.getRequestKey().toString());
            if (widget.getAction() != null) {
                anchorTokens.put(ACTION, widget.getAction());
            }
            if (widget.getListOfAssetIds() != null) {
                anchorTokens.put(LIST_OF_ASSET_IDS, widget.getListOfAssetIds());
            }
        }

        return new AnchorTokenizer().buildAnchor(anchorTokens);

    }

    /**
     * Restores panel state from an anchor after resetting it to a blank criteria page, so values
     * absent from the anchor stay cleared.
     */
    public void setWidgetAnchor(String anchor) {
        // Reset widget to re-entrant state, search criteria panel is the first sub view.
        widget.reset();

        // To remove the question mark that gets added.
        if (anchor != null && anchor.startsWith("?")) {
            // Only a single leading "?" is removed; "?x" becomes "x".
            anchor = anchor.substring(1);
        }
        AnchorTokenizer tokenizer = new AnchorTokenizer();
        Map<String, String> anchorTokens = tokenizer.parseAnchor(anchor);
     
        
       //  check the anchor to determine if it is a call to display a title.  If so transform the anchor 
       // to meet the needs of the {@code TitleView}.
       if (anchorTokens.containsKey(TITLE_ID)) {
    	   // transformAnchor also renames keys inside anchorTokens, so the "Id" check below
    	   // succeeds for a titleId anchor.
    	   anchor = transformAnchor(tokenizer, anchorTokens);
       }

        // An anchor already carrying "Id" is treated as a title request without renaming.
        if (anchorTokens.containsKey("Id")) {
        	String returnAnchor = anchorTokens.get(RETURN_ANCHOR);
    		TitleViewEventHandler titleViewEventHandler = new TitleViewEventHandler(returnAnchor);
    		TitleView titleView;
    		// SERIES mode uses the series variant; every other mode uses the plain TitleView.
    		if (criteriaMode == UiCriteriaMode.SERIES) {
    			titleView = new SeriesTitleView();
    		} else {
    			titleView = new TitleView();
    		}
        	titleView.addViewCancelHandler(titleViewEventHandler);
        	titleView.addViewAnchorChangeHandler(titleViewEventHandler);
        	// The whole rewritten anchor, including any returnAnchor token, is handed to the title
        	// view.
        	titleView.setAnchor(anchor);
            this.widget.setSearchResultsView(titleView);
            widget.showSearchResultsView();
        } else {
	        // Missing, blank or non-numeric values come back null, and null ids leave the zeros
	        // set by reset.
	        Long scheduleId = getLongValue(anchorTokens.get(SCHEDULE_ID));
	        Long titleListId = getLongValue(anchorTokens.get(TITLE_LIST_ID));
	
	        Long licenseId = getLongValue(anchorTokens.get(LICENSE_ID));
	
	        String action = anchorTokens.get(ACTION);
	        Long requestKey = getLongValue(anchorTokens.get(REQUEST_KEY));
	        String listOfAssetIds = anchorTokens.get(LIST_OF_ASSET_IDS);
	
	        if (scheduleId != null) {
	            widget.getTitleListViewInput().setScheduleId(scheduleId);
	        }
	        if (titleListId != null) {
	            widget.getTitleListViewInput().setTitleListId(titleListId);
	        }
	        if (licenseId != null) {
	            widget.getTitleListViewInput().setLicenseId(licenseId);
	        }
	        // The request key is always overwritten, even with null, but action and asset ids are
	        // applied only when a key parsed.
	        widget.setRequestKey(requestKey);
	        if (requestKey != null) {
	            widget.setAction(action);
	            widget.setListOfAssetIds(listOfAssetIds);
	        }
        }
    }

    
    /**
     * Transform the anchor by changing the title view request's anchor so that it is in a format that 
     * is compatible with what is used by the title view.
     * @param tokenizer
     * @param anchorTokens
     */
    private String transformAnchor(AnchorTokenizer tokenizer, Map<String, String> anchorTokens) {
 	   // For example, {titleId=7, action=edit} becomes {Id=7, Action=edit}; absent keys are
 	   // skipped and other keys such as returnAnchor are kept as they are.
 	   renameMapKey(anchorTokens, TITLE_ID, "Id");
 	   renameMapKey(anchorTokens,  ACTION, "Action");
 	   renameMapKey(anchorTokens,  REQUEST_KEY, "RequestKey");
 	   renameMapKey(anchorTokens,  LIST_OF_ASSET_IDS, "AssetIDs");
    	
    	String anchor = tokenizer.buildAnchor(anchorTokens);
    	return anchor;
    }
    /**
     * If newKey already exists, its value is overwritten by the moved one.
     */
    private void renameMapKey(Map<String, String> map, String oldKey, String newKey) {
    	if (map.containsKey(oldKey)) {
    		String value = map.remove(oldKey);
    		map.put(newKey,  value);
    	}
    }
    
    /**
     * Trimming only decides emptiness: "42" gives 42 and "   " gives null, while " 42" passes the
     * check but fails to parse and also gives null.
     */
    private Long getLongValue(String longValue) {
        Long returnLong = null;
        if (longValue != null && longValue.trim().length() > 0) {
            try {
                returnLong = new Long(longValue);
            } catch (RuntimeException re) {
                // not a number, treated as absent
            }
        }
        return returnLong;
    }

    /**
     * @return the titleSearchPanel
     */
    public TitleSearchPanel getTitleSearchPanel() {
        return widget;
    }

    /**
     * Forwards to an existing panel at once; otherwise createWidget applies it later.
     */
    void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeListener) {
        
        this.anchorChangeNotifier = anchorChangeListener;
        if (widget != null) {
            widget.setAnchorChangeNotifier(anchorChangeNotifier);
        }
    }
    
	/**
	 * Inner class to listen to anchor changes and view cancellations so they can
	 * be passed back up the view hierarchy.
	 */
	private final class TitleViewEventHandler implements ViewCancelHandler, ViewAnchorChangeHandler {
		private String returnAnchor;

		public TitleViewEventHandler(String returnAnchor) {
			// A null or empty return anchor falls back to the content search anchor.
			if ( (returnAnchor == null) || returnAnchor.isEmpty()) {
				this.returnAnchor = CONTENT_SEARCH_ANCHOR;
			} else {
				this.returnAnchor = returnAnchor;
			}
		}

		public void onCancel(ViewCancelEvent event) {
			// Cancelling a title view navigates by adding a history item instead of switching the
			// panel back directly.
			History.newItem(returnAnchor);
		}

		public void onAnchorChange(ViewAnchorChangeEvent event) {
			// Anchor changes from the title view are passed up through the view's inherited
			// delegation method.
			delegateViewAnchorChangeEvent(event);
		}
		
	};
	
}
