/*
 * Routes URL anchor text to a lazily built TitleSearchPanel. setInput compares the anchor against
 * fixed prefixes in turn and picks a route. Schedule and title-list anchors reset the panel and
 * set an id on its list input. An "Id=" anchor opens a TitleView for that title. Select, correct
 * and map-asset anchors store a request key, action and asset ids on the panel, and the last two
 * also open a TitleView. The anchor notifier can be set before or after the panel exists, and it
 * reaches the panel either way.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.view.ITitleViewEventListener;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewEvent;
import com.sysavio.cms.portal.content.client.title.view.TitleViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.LazyContainer;

/**
 * This class is for TitleSearch View.
 */
class TitleSearchView extends LazyContainer {

	/** The security */
	private final NeptuneSecurity 					security;
  /** The widget */
  private TitleSearchPanel 						widget = null;
	/** Notify when the anchor changes in the menu. */
	private WidgetMenuItem.AnchorChangeListener		anchorChangeNotifier;
 
  /**
   * These two prefixes are followed by one separator character and then a number, so
   * "?scheduleId=42" yields 42.
   */
  private static final String SCHEDULE_ID = "?scheduleId";
  
  private static final String TITLE_LIST_ID = "?titleListId";

  /**
   * Action anchors carry extra name=value fields, which are found by name with indexOf; the +1
   * used below skips the '=' after each name.
   */
  private static final String ACTION_SELECT = "?action=SELECT";
  private static final String ACTION_CORRECT = "?action=CORRECT";
  private static final String ACTION_MAP_ASSET = "?action=MAP_ASSET";
  private static final String REQUEST_KEY = "request_key";
  private static final String TITLE_ID = "titleId";
  private static final String TITLE_ID_KEY = "Id=";
  private static final String LIST_OF_ASSET_IDS = "listOfAssetIds";
  
  /**
   * Role and anchors used when a title view is cancelled
   */
  private static final String CONTENT_SEARCH_ROLE = "AssetManagement_View";
  private static final String CONTENT_SEARCH_ANCHOR = "Content.Search";
  private static final String HOME_ANCHOR = "Home";
  
	/**
	 * The constructor of the <code>TitleSearchView</code> class.
	 * @param security is the security.
	 */
	public TitleSearchView(NeptuneSecurity security) {
		this.security = security;
	}

	/**
	 * Builds the panel on demand, passes on any notifier set earlier, and takes the specification
	 * name from the application's ContentComponent.
	 */
	@Override
    protected Widget createWidget() {
		widget = new TitleSearchPanel(security);
		if (anchorChangeNotifier != null) {
			widget.setAnchorChangeNotifier(anchorChangeNotifier);
		}
		NeptuneApplication app = NeptuneApplication.getApplication();
    ContentComponent comp = (ContentComponent)app.getComponent(ContentComponent.class);
    widget.setSpecificationName(comp.getSpecificationName());
    return widget;
	}
  
  /**
   * Handles the different input patterns
   */
  public void setInput(String input) {
    // The widget field is assigned only in createWidget, so every branch below relies on this call
    // having built the panel.
    ensureWidget();
    // Prefixes are tested in this order. An input that matches none of them, including the empty
    // string, only resets the panel.
    if (input.startsWith(SCHEDULE_ID)) {
    	widget.reset();
      long id = Long.parseLong(input.substring(SCHEDULE_ID.length()+1));
      widget.getTitleListViewInput().setScheduleId(id);
    }else if (input.startsWith(TITLE_ID_KEY)){ 
    	// An anchor such as "Id=17" opens title 17 in the results area, and cancelling that
    	// TitleView navigates through TitleViewEventListener. A non-numeric id resets the search
    	// view and shows an alert.
    	String assetIdValue = input.substring(TITLE_ID_KEY.length());
    	Long titleId = null;
    	try {
    		titleId = new Long(assetIdValue);
    	}catch(NumberFormatException nfe){
    		widget.showSearchView(true);
    		Window.alert("The title ID[" + assetIdValue + "] is not valid.");
    		return;
    	}
    	TitleViewInput input1 = new TitleViewInput(security, widget.getSpecificationName(), titleId);
    	TitleView view = new TitleView(input1);
      view.addEventListener(new TitleViewEventListener(security));
      widget.setSearchResultsView (view);
      widget.showSearchResultsView ();
    } else if (input.startsWith(ACTION_SELECT)) {
    	// select action
    	widget.reset();
    	// The substring runs to the end, so the request key must be the last field:
    	// "?action=SELECT&request_key=5" gives key 5 and shows the select button. Without a key,
    	// the panel is only reset.
    	int requestKeyInd = input.indexOf(REQUEST_KEY);
    	if(requestKeyInd != -1){
    		widget.setRequestKey(Long.parseLong(input.substring(
    				requestKeyInd + REQUEST_KEY.length() + 1)));
    		widget.setSelectButtonVisible(true);
    	}
    	return;
    	
    } else if (input.startsWith(ACTION_CORRECT) || input.startsWith(ACTION_MAP_ASSET)) {
    	// correct action or mapping asset action
    	widget.reset();
    	int requestKeyInd = input.indexOf(REQUEST_KEY);
    	if(requestKeyInd != -1){
    		widget.setRequestKey(Long.parseLong(input.substring(
    				requestKeyInd + REQUEST_KEY.length() + 1)));
    	}
    	
    	String titleId = null;
    	int titleIdInd = input.indexOf(TITLE_ID);
    	if(titleIdInd == -1){
    		widget.showSearchView(true);
    		Window.alert("The URL[" + input + "] is not valid.");
    		return;
    	}
    	// The title id must be followed by '&', and the check sepInd <= titleIdInd also catches
    	// indexOf returning -1. For example, "?action=CORRECT&titleId=9&request_key=5" yields id 9
    	// and key 5, while an anchor ending in "&titleId=9" is rejected.
    	int sepInd = input.indexOf("&",titleIdInd + 1);
    	if(sepInd <= titleIdInd){
    		widget.showSearchView(true);
    		Window.alert("The URL[" + input + "] is not valid.");
    		return;
    	}
    	titleId = input.substring(
				titleIdInd + TITLE_ID.length() + 1, sepInd);
    	Long assetId = null;
    	try {
    		assetId = new Long(titleId);
    	}catch(NumberFormatException nfe){
    		widget.showSearchView(true);
    		Window.alert("The title ID[" + titleId + "] is not valid.");
    		return;
    	}
    	if (input.startsWith(ACTION_CORRECT)) {
    		widget.setAction(ACTION_CORRECT);
    	} else {
    		widget.setAction(ACTION_MAP_ASSET);
    		// The asset id list is cut out the same way and kept only when an '&' follows it.
    		// Otherwise the empty value left by reset() stays.
    		int listOfAssetIdsInd = input.indexOf(LIST_OF_ASSET_IDS);
    		if(listOfAssetIdsInd != -1){
    			sepInd = input.indexOf("&", listOfAssetIdsInd + 1);
    			if (sepInd > listOfAssetIdsInd) {
    				String listOfAssetIds = input.substring(
    						listOfAssetIdsInd + LIST_OF_ASSET_IDS.length() + 1, sepInd);
    				widget.setListOfAssetIds(listOfAssetIds);
    			}
    		}
    	}
    	// Unlike the "Id=" branch, this TitleView receives the request key, action and asset list,
    	// and no cancel listener is attached to it.
    	TitleViewInput input1 = new TitleViewInput(security, widget.getSpecificationName(), assetId, widget.getRequestKey(), widget.getAction(), widget.getListOfAssetIds(), false);
    	TitleView view = new TitleView(input1);
      widget.setSearchResultsView (view);
      widget.showSearchResultsView ();
    	
    } else if (input.startsWith(TITLE_LIST_ID)) {
    	widget.reset();
      // Works like the schedule case: "?titleListId=8" sets title list 8 on the list input after
      // the reset.
      long id = Long.parseLong(input.substring(TITLE_LIST_ID.length()+1));
      widget.getTitleListViewInput().setTitleListId(id);
    } else {
    	// reset the input in case of an invalid request
    	widget.reset();
    }
  }
  
  /**
   * Get the title search panel
   */
  public TitleSearchPanel getTitleSearchPanel(){
    return widget;
  }
  
  
	/**
	 * Set the anchor change notification listener.
	 * @param anchorChangeListener the new listener to notify when its title changes.
	 */
  void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeListener) {
		// The listener is stored so createWidget can pass it on later, and it is forwarded at once
		// if the panel already exists, so either call order works.
		this.anchorChangeNotifier = anchorChangeListener;
		if (this.widget != null) {
			widget.setAnchorChangeNotifier(anchorChangeNotifier);
		}
	}

	
	/**
   * Listener for events from the TitleView used by this view
   */
  private static final class TitleViewEventListener implements ITitleViewEventListener {
    
    private final NeptuneSecurity security;
    
    TitleViewEventListener (NeptuneSecurity security) {
      this.security = security;
    }
    
    /**
     * When the view is cancelled, go to either the search view or the home view 
     */
    public void onCancelled (TitleViewEvent tve) {
      // Users with the search role go back to the search anchor and all others go to the home
      // anchor. History.newItem adds a browser history entry for the chosen anchor.
      String anchor = security.isUserInRole(CONTENT_SEARCH_ROLE) ?
                      CONTENT_SEARCH_ANCHOR :
                      HOME_ANCHOR;
      History.newItem (anchor);
    }
    
  }
  
}
