package com.sysavio.cms.portal.content.client.metadataconfig.tab.contentadvisory;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiContentAdvisory;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one contentadvisory entry.
 */
public class UiContentAdvisoryRecord implements Record<String> {

	private final UiContentAdvisory item;

	public UiContentAdvisoryRecord(UiContentAdvisory item) {
		this.item = item;
	}

	/**
	 * The key by which the entry is deleted
	 */
	@Override
	public String getKey() {
		return item.getContentAdvisory();
	}

	public UiContentAdvisory getItem() {
		return item;
	}
}
