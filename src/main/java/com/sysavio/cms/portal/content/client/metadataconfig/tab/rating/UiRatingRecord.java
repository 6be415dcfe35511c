package com.sysavio.cms.portal.content.client.metadataconfig.tab.rating;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiRating;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one rating entry.
 */
public class UiRatingRecord implements Record<String> {

	private final UiRating item;

	public UiRatingRecord(UiRating item) {
		this.item = item;
	}

	/**
	 * The key by which the entry is deleted
	 */
	@Override
	public String getKey() {
		return item.getRating() + "::" + item.getRatingSystem();
	}

	public UiRating getItem() {
		return item;
	}
}
