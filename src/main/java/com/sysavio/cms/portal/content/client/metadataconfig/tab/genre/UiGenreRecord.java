package com.sysavio.cms.portal.content.client.metadataconfig.tab.genre;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiGenre;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one genre entry.
 */
public class UiGenreRecord implements Record<String> {

	private final UiGenre item;

	public UiGenreRecord(UiGenre item) {
		this.item = item;
	}

	/**
	 * The key by which the entry is deleted
	 */
	@Override
	public String getKey() {
		return item.getGenre();
	}

	public UiGenre getItem() {
		return item;
	}
}
