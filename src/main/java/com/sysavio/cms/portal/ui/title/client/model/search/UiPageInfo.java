package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The page of title search results asked for: the index of its first record and how many
 * records it holds at most.
 */
public class UiPageInfo implements IsSerializable {

	private int startIndex;
	private int maxCount;

	public UiPageInfo() {
		// for serialization
	}

	public UiPageInfo(int startIndex, int maxCount) {
		this.startIndex = startIndex;
		this.maxCount = maxCount;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
}
