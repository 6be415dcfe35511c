package com.sysavio.cms.portal.content.client.title.view.activity;

import com.sysavio.cms.portal.content.client.title.model.activity.UIActivityItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one activity item of a title, keyed by the item's id.
 */
class ActivityItemRecord implements Record<Long> {

	private UIActivityItem activityItem;

	public ActivityItemRecord(UIActivityItem activityItem) {
		this.activityItem = activityItem;
	}

	@Override
	public Long getKey() {
		return activityItem.getId();
	}

	public UIActivityItem getActivityItem() {
		return activityItem;
	}
}
