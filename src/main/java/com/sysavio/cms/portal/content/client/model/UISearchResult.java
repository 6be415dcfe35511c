/*
 * Holds a title search result sent over GWT RPC: the matching title records, a total count, and a
 * flag for whether more results exist beyond those returned.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UISearchResult implements IsSerializable
{
	private List<UISearchResultRec> titles;   //list of matching titles
	
	private int totalCount;

	private boolean hasMoreResults; // if there are more results to be displayed or not.
	
	/**
	 * GWT RPC needs this no-argument constructor; it yields an empty list, a zero count and no
	 * further results.
	 */
	public UISearchResult(){
		this.titles = new ArrayList<UISearchResultRec>();
		this.totalCount = 0;
		this.hasMoreResults = false;
	}

	public UISearchResult(int count, List<UISearchResultRec> uiTitles, boolean hasMoreResults)
	{
		// Keeps the caller's list itself rather than a copy, so later changes to that list show up
		// here.
		this.titles = uiTitles;
		this.totalCount = count;
		this.hasMoreResults = hasMoreResults;
	}
	
	public List<UISearchResultRec> getTitles()
	{
		return titles;
	}

	public void setTitles(List<UISearchResultRec> titles)
	{
		this.titles = titles;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public boolean isHasMoreResults() {
		return hasMoreResults;
	}

	public void setHasMoreResults(boolean hasMoreResults) {
		this.hasMoreResults = hasMoreResults;
	}
	

	

}
