/*
 * Carries the settings of one override-history request: the site title and MSO, the start index,
 * the number of records, and the sort column and direction.
 */
package com.sysavio.cms.portal.content.client.title.view.msooverrideshistory;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIMSOOverridesHistoryRequest implements IsSerializable {

	private Long msoId;
	private Long siteTitleId;
	private String sortColumnName;
	private boolean ascending;
	private int numRecords;
	private int startIndex;

	/**
	 * GWT RPC needs a no-argument constructor to deserialize the object; the fields start as null,
	 * false and zero.
	 */
	public UIMSOOverridesHistoryRequest() {
	}

	public Long getSiteTitleId() {
		return siteTitleId;
	}

	public void setSiteTitleId(Long siteTitleId) {
		this.siteTitleId = siteTitleId;
	}

	public Long getMsoId() {
		return msoId;
	}

	public void setMsoId(Long msoId) {
		this.msoId = msoId;
	}

	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * The tab always sends start 0 with a page of 100.
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getNumRecords() {
		return numRecords;
	}

	public void setNumRecords(int numRecords) {
		this.numRecords = numRecords;
	}

	public String getSortColumnName() {
		return sortColumnName;
	}

	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
}
