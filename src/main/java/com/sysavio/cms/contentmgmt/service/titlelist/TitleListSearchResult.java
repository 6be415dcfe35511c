/*
 * Holds one set of title lists together with a total count that the caller supplies.
 */
package com.sysavio.cms.contentmgmt.service.titlelist;

import com.sysavio.watchpoint.pmm.entities.TitleList;

import java.util.Collection;

public class TitleListSearchResult {

	private Collection<TitleList> lists;
	/**
	 * The count is never taken from the size of lists; it is whatever count the caller passed in.
	 */
	private int totalCount;

	public TitleListSearchResult(Collection<TitleList> lists, int totalCount) {
		// Keeps a reference to the given collection rather than a copy.
		this.lists = lists;
		this.totalCount = totalCount;
	}

	/**
	 * @return the lists
	 */
	public Collection<TitleList> getLists() {
		return lists;
	}

	/**
	 * @return the count
	 */
	public int getTotalCount() {
		return totalCount;
	}
}
