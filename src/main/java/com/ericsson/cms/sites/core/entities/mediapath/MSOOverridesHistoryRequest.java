/*
 * Serializable bean carrying the filters, paging and sort order of one history query, which
 * MSOOverridesManager.getMSOOverridesHistory reads through its getters.
 */
package com.ericsson.cms.sites.core.entities.mediapath;

import java.io.Serializable;

/**
 * A page of the MSO override history of a site title: which MSO, from which row, how many rows,
 * sorted on which column.
 */
public class MSOOverridesHistoryRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null here, and likewise for msoId, leaves that filter out of the query, so both null read
	 * the history of all titles and MSOs.
	 */
	private Long siteTitleId;
	private Integer msoId;
	/**
	 * The manager clamps a negative start to 0 and treats a count of 0 or less as no limit.
	 */
	private int startIndex;
	private int numRecords;
	/**
	 * A null name or one outside the manager's allowed list sorts on timeApplied instead.
	 */
	private String sortColumnName;
	private boolean ascending;

	public Long getSiteTitleId() {
		return siteTitleId;
	}

	public void setSiteTitleId(Long siteTitleId) {
		this.siteTitleId = siteTitleId;
	}

	public Integer getMsoId() {
		return msoId;
	}

	public void setMsoId(Integer msoId) {
		this.msoId = msoId;
	}

	public int getStartIndex() {
		return startIndex;
	}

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
