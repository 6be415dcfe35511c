/*
 * One page of asset lists with the total count of matches, which may exceed the page size.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;

import java.util.ArrayList;
import java.util.Collection;

public class TitleListSearchResult {
	
	private Collection<AssetList> lists;
	private int totalCount;
	
	public TitleListSearchResult(Collection<AssetList> lists, int totalCount) {
		super();
		this.lists = lists;
		// A null collection becomes empty, so getLists never returns null.
		if(this.lists == null){
			this.lists = new ArrayList<AssetList>();
		}
		this.totalCount = totalCount;
	}

	public Collection<AssetList> getLists() {
		return lists;
	}

	public int getTotalCount() {
		return totalCount;
	}
	

}
