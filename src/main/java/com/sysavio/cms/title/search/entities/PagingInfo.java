/*
 * Holds a start index and a maximum record count for paging. The no-argument constructor leaves
 * both at 0, and neither setter checks the range.
 */
package com.sysavio.cms.title.search.entities;

public class PagingInfo {

	private int startIndex;

	private int maxRecordCount;

	public PagingInfo() {
	}

	public PagingInfo(int startIndex, int maxRecordCount) {
		setStartIndex(startIndex);
		setMaxRecordCount(maxRecordCount);
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxRecordCount() {
		return maxRecordCount;
	}

	public void setMaxRecordCount(int maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}

}
