package com.sysavio.cms.portal.content.client.metadataconfig.tab.apptype;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one apptype entry.
 */
public class UiAppTypeRecord implements Record<String> {

	private final UiAppType item;

	public UiAppTypeRecord(UiAppType item) {
		this.item = item;
	}

	/**
	 * The key by which the entry is deleted
	 */
	@Override
	public String getKey() {
		return item.getAppType();
	}

	public UiAppType getItem() {
		return item;
	}
}
