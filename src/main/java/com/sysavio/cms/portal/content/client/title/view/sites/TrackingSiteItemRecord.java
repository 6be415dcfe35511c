package com.sysavio.cms.portal.content.client.title.view.sites;

import com.sysavio.cms.portal.content.client.title.model.sites.UITrackingSiteItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Represents a row in a table
 *
 */
public class TrackingSiteItemRecord implements Record<UITrackingSiteItem> {

	private UITrackingSiteItem trackingSiteItem;
	
	/**
	 * Constructor for TrackingSiteItemRecord
	 * @param trackingSiteItem the tracking site item represented by this row
	 */
	public TrackingSiteItemRecord(UITrackingSiteItem trackingSiteItem) {
		this.trackingSiteItem = trackingSiteItem;
	}
	
	@Override
	public UITrackingSiteItem getKey() {
		return trackingSiteItem;
	}

	/**
	 * getTrackingSiteItem - Get Tracking Site Item for Title
	 * @return Tracking Site Item as an instance of UITrackingSiteItem
	 */
	public UITrackingSiteItem getTrackingSiteItem() {
		return trackingSiteItem;
	}
}
