package com.sysavio.cms.portal.content.client.metadataconfig;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.metadataconfig.tab.apptype.AppTypeConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.tab.contentadvisory.ContentAdvisoryConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.tab.genre.GenreConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.tab.product.ProductConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.tab.rating.RatingConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.tab.studio.StudioConfigTab;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Metadata configuration view.
 * 
 * This view is composed of a heading widget, and a tab container.
 * 
 * The various configuration pieces are divided into tabs.  See the
 * MetadataConfigTab descendents for details.
 * 
 */
public class MetadataConfigLazyView extends LazyView {
	
	private MetadataConfigConstants myConstants = GWT.create(MetadataConfigConstants.class);
	
	private VerticalPanel verticalPanel;
	private HeaderPanel headerPanel;
	private TabContainer tabContainer;
	private BusyIndicator busyIndicator;
	/**
	 * Index of the first tab added in createWidget; used as the fallback when no tab is selected.
	 */
	private static int APPTYPE_TAB_INDEX = 0;
	
	private static final String METADATA_CONFIG_PANEL_STYLE = "content-metadataConfig-panel";
	private static final String METADATA_CONFIG_TAB_CONTAINER_STYLE = "content-metadataConfig-tabContainer";
	private static final String METADATA_CONFIG_HEADER_LABEL_STYLE = "content-metadataConfigHeaderWidget-headingLabel";
	public static final String TAB_ANCHOR_KEY = "Tab";
	
	public void showBusyIndicator() {
		busyIndicator.center();
	}
	
	public void hideBusyIndicator() {
		busyIndicator.hide();
	}
	
	/**
	 * The anchor holds a single Tab token whose value is the selected tab's name, e.g.
	 * Tab=appType.
	 */
	public String getAnchor() {
		AnchorTokenizer tokenizer = new AnchorTokenizer();
		Map<String, String> anchorTokens = new LinkedHashMap<String, String>();
    		anchorTokens.put(TAB_ANCHOR_KEY, getSelectedTabName());
    	    return tokenizer.buildAnchor(anchorTokens);
	}

	protected void setWidgetAnchor(String anchor) {
		AnchorTokenizer tokenizer = new AnchorTokenizer();
		Map<String, String> anchorTokens = tokenizer.parseAnchor(anchor);
		String selectedTab = anchorTokens.get(TAB_ANCHOR_KEY);
		// A missing Tab token falls back to the appType tab; the name is trimmed before it is
		// matched.
		if (selectedTab == null) {
			selectedTab = "appType";
		}
		selectedTab = selectedTab.trim();
		showTab(selectedTab);
	}

	protected Widget createWidget() {
		
		busyIndicator = new BusyIndicator();

		verticalPanel = new VerticalPanel();
		verticalPanel.addStyleName(METADATA_CONFIG_PANEL_STYLE);

		headerPanel = new HeaderPanel(myConstants.metadataConfigHeaderLabel());
		headerPanel.addStyleName(METADATA_CONFIG_HEADER_LABEL_STYLE);
		verticalPanel.add(headerPanel);

		tabContainer = new TabContainer();
		tabContainer.addStyleName(METADATA_CONFIG_TAB_CONTAINER_STYLE);
		
		MetadataConfigTab tab = null;
		String tabname = null;
		
		// Add the tabs.  The view for each tab is appended to this containing view.
		
		// Application types
		tab = new AppTypeConfigTab(this);
		// The add order fixes the tab indexes. AppTypeConfigTab must stay first to match
		// APPTYPE_TAB_INDEX 0.
		tabname = myConstants.appTypeTabName();
		tabContainer.add(tab, tabname);
		
		// Advisory
		tab = new ContentAdvisoryConfigTab(this);
		tabname = myConstants.contentAdvisoryTabName();
		tabContainer.add(tab, tabname);
		
		// Genre
		tab = new GenreConfigTab(this);
		tabname = myConstants.genreTabName();
		tabContainer.add(tab, tabname);
		
		// Product codes
		tab = new ProductConfigTab(this);
		tabname = myConstants.productTabName();
		tabContainer.add(tab, tabname);
		
		// Rating
		tab = new RatingConfigTab(this);
		tabname = myConstants.ratingTabName();
		tabContainer.add(tab, tabname);
		
		// Studio
		tab = new StudioConfigTab(this);
		tabname = myConstants.studioTabName();
		tabContainer.add(tab, tabname);
		
		// Set the default selection
		tabContainer.selectTab(0, false);
		
		//
		// Register to handle tab selection events.
		// Set up the before selection handle to control user unselecting/reselecting of the same tab
		MetadataConfigTabEventHandler handler = new MetadataConfigTabEventHandler();
		
		tabContainer.addSelectionHandler(handler);
		// One handler object serves both events, so they share its firstVisit flag.
		tabContainer.addBeforeSelectionHandler(handler);

		verticalPanel.add(tabContainer);

		return verticalPanel;
	}

	/**
	 * Get the index of the selected tab.
	 * 
	 * @return The selected tab index, and index for the application tab if none is selected.
	 */
	private int getSelectedTabIndex() {
		int index = APPTYPE_TAB_INDEX;
		// getSelectedTab returns -1 when no tab is selected, which maps to the app type tab.
		index = tabContainer.getTabBar().getSelectedTab();
		if (index < 0) {
			index = APPTYPE_TAB_INDEX;
		}
		return index;
	}
	
	/**
	 * Get the name of the selected tab.
	 * 
	 * @return The name of selected tab, and default name of the first tab
	 * if none is selected.
	 */
	private String getSelectedTabName() {
		int index = getSelectedTabIndex();
		Widget widget = tabContainer.getWidget(index);
		String tabName = "appType";
		// A widget that is not a MetadataConfigTab falls back to the name appType.
		if (widget instanceof MetadataConfigTab) {
			tabName = ((MetadataConfigTab)widget).getTabName();
		}
		return tabName;
	}
	
	// Update the given tab: refresh the list, etc.
	private void updateTab(int tabIndex) {
		Widget widget = tabContainer.getWidget(tabIndex);
		if (widget instanceof MetadataConfigTab) {
			MetadataConfigTab tab = (MetadataConfigTab)widget;
			tab.refresh();
		}
	}
	
	// Show the specified tab: update list, etc.
	private void showTab(String tabName) {
		int index = getEnabledTabIndex(tabName);
		// An unknown name or a disabled tab falls back to index 0.
		index = index >= 0 ? index : 0;
		tabContainer.selectTab(index);
		((MetadataConfigTab)tabContainer.getWidget(index)).refresh();
	}
	
	private int getEnabledTabIndex(String tabName) {
		int index = getTabIndex(tabName);
		// A tab that exists but is disabled counts as not found.
		if (index >= 0 && !tabContainer.getTabBar().isTabEnabled(index)) {
			index = -1;
		}
		return index;
	}
	
	private int getTabIndex(String tabName) {
		int tabCount = tabContainer.getTabBar().getTabCount();
		Widget widget;
		for (int tabIndex=0; tabIndex<tabCount; ++tabIndex) {
			widget = tabContainer.getWidget(tabIndex);
			// The first tab whose name matches exactly, case-sensitively, wins; -1 if none
			// matches.
			if (widget instanceof MetadataConfigTab && ((MetadataConfigTab)widget).getTabName().equals(tabName)) {
				return tabIndex;
			}
		}
		return -1;
	}
	
	public MetadataConfigTab getTab(String tabName) {
		int tabIndex = getTabIndex(tabName);
		if (tabIndex < 0) {
			return null;
		}
		Widget widget = tabContainer.getWidget(tabIndex);
		if (widget instanceof MetadataConfigTab && ((MetadataConfigTab)widget).getTabName().equals(tabName)) {
			return (MetadataConfigTab)widget;
		}
		return null;
	}
	
	protected void fireViewAnchorChange(){
		String anchor = getAnchor();
		fireEvent(new ViewAnchorChangeEvent(anchor));
    }
	
	private class MetadataConfigTabEventHandler implements SelectionHandler<Integer>, BeforeSelectionHandler<Integer> {
		
		// Flag used for the before selection handle to watch for reselection of the same tab.
		// Reselecting the already selected tab is cancelled.
		private boolean firstVisit = true;
		public void onSelection(SelectionEvent<Integer> event) {
			Widget widget = tabContainer.getWidget(event.getSelectedItem());
			if (widget instanceof MetadataConfigTab) {
				// Only config tabs change the anchor, but every selected tab is refreshed.
				fireViewAnchorChange();
			}
			updateTab(event.getSelectedItem());
		}
		
		public void onBeforeSelection(BeforeSelectionEvent<Integer> event) {
			// getSelectedTabIndex reports 0 when no tab is selected, so without this flag a first
			// selection of tab 0 would be cancelled.
			if (!firstVisit) {
				if (getSelectedTabIndex() == event.getItem()) {
					event.cancel();
				}
			}
			firstVisit = false;
		}
	}

}
