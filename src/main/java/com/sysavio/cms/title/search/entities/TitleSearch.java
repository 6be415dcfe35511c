/*
 * Describes a named search owned by a user: an optional id, a shared flag, the TitleFilter holding
 * the criteria and the columns to show in results. The constructors chain so that every one but
 * the five-argument form starts with an empty, mutable column list.
 */
package com.sysavio.cms.title.search.entities;

import com.sysavio.cms.titlefilter.TitleFilter;

import java.util.ArrayList;
import java.util.List;

public class TitleSearch {
	/**
	 * Stays null unless the id constructor or setTitleSearchId sets it.
	 */
	private Integer titleSearchId;
	private String name;
	private String userName;
	private Boolean shared;
	private TitleFilter filter;
	private List<TitleSearchResultColumn> displayCols;
	
	public TitleSearch() {
		displayCols = new ArrayList<TitleSearchResultColumn>();
	}
	
	public TitleSearch(Integer id, String name, String userName, Boolean shared, TitleFilter filter) {
		this(name, userName, shared, filter);
		this.setTitleSearchId(id);
	}
	
	public TitleSearch(String name, String userName, Boolean shared, TitleFilter filter) {
		this.setName(name);
		this.setUserName(userName);
		this.setShared(shared);
		this.setFilter(filter);
		this.displayCols = new ArrayList<TitleSearchResultColumn>();
	}
	
	/**
	 * Uses the given list as is, so displayCols is null when null is passed, unlike the other
	 * constructors.
	 */
	public TitleSearch(String name, String userName, Boolean shared, TitleFilter filter, List<TitleSearchResultColumn> displayCols) {
		this.setName(name);
		this.setUserName(userName);
		this.setShared(shared);
		this.setFilter(filter);
		this.setDisplayCols(displayCols);
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setShared(Boolean shared) {
		this.shared = shared;
	}
	public Boolean getShared() {
		return shared;
	}
	public void setFilter(TitleFilter filter) {
		this.filter = filter;
	}
	public TitleFilter getFilter() {
		return filter;
	}

	public void setTitleSearchId(Integer titleSearchId) {
		this.titleSearchId = titleSearchId;
	}

	public Integer getTitleSearchId() {
		return titleSearchId;
	}

	/**
	 * Returns the held list itself, so adding to it changes this search's columns.
	 */
	public List<TitleSearchResultColumn> getDisplayCols() {
		return displayCols;
	}

	public void setDisplayCols(List<TitleSearchResultColumn> displayCols) {
		this.displayCols = displayCols;
	}
}
