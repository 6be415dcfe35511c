package com.sysavio.cms.portal.content.client.lookupkey.view;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;

/**
 * Moves the lookup key table to the view that the page anchor names (list, or the detail view of
 * one key).
 */
public class LookupKeyAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {

	private final LookupKeysListPanel panel;
	private final BookmarkFeatureImpl bookmarkFeature = new BookmarkFeatureImpl();

	public LookupKeyAnchorChangeListener(LookupKeysListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void anchorChanged(String anchor) {
		if (panel.getLookupKeysTable().isInitialized()) {
			panel.getLookupKeysTable().setTableAnchor(bookmarkFeature.parseAnchor(anchor));
		}
	}
}
