package com.sysavio.cms.portal.content.client.metadataconfig.tab.studio;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiStudio;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one studio entry.
 */
public class UiStudioRecord implements Record<String> {

	private final UiStudio item;

	public UiStudioRecord(UiStudio item) {
		this.item = item;
	}

	/**
	 * The key by which the entry is deleted
	 */
	@Override
	public String getKey() {
		return item.getDisplayName();
	}

	public UiStudio getItem() {
		return item;
	}
}
