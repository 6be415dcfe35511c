/*
 * Pairs a collection of titles with a separately given count, which need not equal the number of
 * titles held.
 */
package com.sysavio.cms.title.search.entities;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

public class TitleSearchResult {

	private Collection<Title> titles;
	private int count;

	public TitleSearchResult(Collection<Title> titles, int count) {
		this.titles = titles;
		this.count = count;
	}

	public Collection<Title> getTitles() {
		return titles;
	}

	public int getCount() {
		return count;
	}

}
