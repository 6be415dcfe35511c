/*
 * Wraps one distribution site item as a table record, and the item object itself serves as the
 * record's key.
 */
package com.sysavio.cms.portal.content.client.title.view.sites;

import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one distribution site of a title.
 */
public class DistributionSiteItemRecord implements Record<UIDistributionSiteItem> {

	private UIDistributionSiteItem distSiteItem;

	public DistributionSiteItemRecord(UIDistributionSiteItem distSiteItem) {
		this.distSiteItem = distSiteItem;
	}

	@Override
	public UIDistributionSiteItem getKey() {
		return distSiteItem;
	}

	public UIDistributionSiteItem getDistSiteItem() {
		return distSiteItem;
	}
}
