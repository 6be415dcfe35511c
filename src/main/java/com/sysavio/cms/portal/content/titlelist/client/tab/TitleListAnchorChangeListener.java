package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;

/**
 * Moves the title lists table to the view that the page anchor names (list, or the detail view of
 * one title list).
 */
public class TitleListAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {

	private final TitleListsPanel panel;
	private final BookmarkFeatureImpl bookmarkFeature = new BookmarkFeatureImpl();

	public TitleListAnchorChangeListener(TitleListsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void anchorChanged(String anchor) {
		panel.cleanup();
		if (panel.getTitleListsTable().isInitialized()) {
			panel.getTitleListsTable().setTableAnchor(bookmarkFeature.parseAnchor(anchor));
		}
	}
}
