package com.sysavio.cms.portal.content.client.title.model.activity;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UITitleActivity implements IsSerializable {

	private List<UIActivityItem> currentItems = new ArrayList<UIActivityItem>();
	private List<UIActivityItem> historyItems = new ArrayList<UIActivityItem>();
	private Long titleId;

	public UITitleActivity() {
	}

	public List<UIActivityItem> getCurrentItems() {
		return currentItems;
	}

	public void setCurrentItems(List<UIActivityItem> currentItems) {
		this.currentItems = currentItems;
	}

	public List<UIActivityItem> getHistoryItems() {
		return historyItems;
	}

	public void setHistoryItems(List<UIActivityItem> historyItems) {
		this.historyItems = historyItems;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	/**
	 * A copy with lists of its own (the items themselves are shared).
	 */
	public UITitleActivity createCopy() {
		UITitleActivity copy = new UITitleActivity();
		copy.setTitleId(titleId);
		copy.setCurrentItems(currentItems == null ? null : new ArrayList<UIActivityItem>(currentItems));
		copy.setHistoryItems(historyItems == null ? null : new ArrayList<UIActivityItem>(historyItems));
		return copy;
	}
}
