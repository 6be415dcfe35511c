package com.sysavio.cms.portal.content.client.tab.search;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

/**
 * This class listen the Anchor Change.
 */
public class TitleSearchAnchorListener implements WidgetMenuItem.AnchorChangeListener {
	
	/** The view */
	private TitleSearchView	searchView;
	
	/**
	 * The constructor of the <code>TitleSearchAnchorListener</code> class.
	 * @param searchView is the view.
	 */
	public TitleSearchAnchorListener(TitleSearchView searchView) {
		// Every anchor change is passed on unchanged; the view's setInput parses the anchor
		// patterns.
		this.searchView = searchView;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem.AnchorChangeListener#anchorChanged(java.lang.String)
	 */
	@Override
  	public void anchorChanged(String anchor) {
		
		// We pass in the anchor part of the URL after the '#'.
		searchView.setInput(anchor);
	}
}
