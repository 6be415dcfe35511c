/*
 * Adapts a progress item to the table's Record interface, using the item's id as the row key.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Simple {@link Record} to wrap a {@link UIProgressItem} instance. 
 */
class ProgressItemRecord implements Record<Long> {
	private UIProgressItem progressItem;
	
	/**
	 * Constructor.
	 * @param progressItem
	 */
	public ProgressItemRecord(UIProgressItem progressItem) {
		this.progressItem = progressItem;
	}
	
	public Long getKey() {
		// A record built around a null item has a null key rather than throwing.
		return (progressItem != null) ? progressItem.getId() : null;
	}
	
	public UIProgressItem getProgressItem() {
		return progressItem;
	}
}
