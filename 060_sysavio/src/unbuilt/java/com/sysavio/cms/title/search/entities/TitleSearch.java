/*
 * Holds a saved title search: an id, a name, the owning user name, a shared flag, the TitleFilter
 * that defines the query and the columns to show in results. The constructors that take an id
 * first run the matching constructor without an id, then set the id. Display columns start as an
 * empty list unless the caller supplies a list.
 */
package com.sysavio.cms.title.search.entities;

import com.sysavio.cms.titlefilter.TitleFilter;

import java.util.ArrayList;
import java.util.List;

public class TitleSearch {
	private Integer titleSearchId;
	private String name;
	private String userName;
	/**
	 * A Boolean wrapper, so shared can be null as well as true or false.
	 */
	private Boolean shared;
	private TitleFilter filter;
	private List<TitleSearchResultColumn> displayCols;
	
	/**
	 * Every field but the column list stays null; the list starts empty so callers can add columns
	 * at once.
	 */
	public TitleSearch() {
		displayCols = new ArrayList<TitleSearchResultColumn>();
	}
	
	public TitleSearch(Integer titleSearchId, String name, String userName, Boolean shared, TitleFilter filter, List<TitleSearchResultColumn> displayCols, String sortColName, int sortOrder) {
		// Delegates to the five-argument constructor, which stores the given column list as is,
		// then sets the id.
		this (name, userName, shared, filter, displayCols);
		setTitleSearchId(titleSearchId);
	}
	
	public TitleSearch(Integer titleSearchId, String name, String userName, Boolean shared, TitleFilter filter) {
		this (name, userName, shared, filter);
		setTitleSearchId(titleSearchId);
	}
	
	/**
	 * Gives an empty column list, unlike the five-argument constructor, which stores whatever list
	 * it is given.
	 */
	public TitleSearch(String name, String userName, Boolean shared, TitleFilter filter) {
		setName(name);
		setUserName(userName);
		setShared(shared);
		setFilter(filter);		
		displayCols = new ArrayList<TitleSearchResultColumn>();
	}
	
	/**
	 * The list reference is kept directly, so a null argument leaves displayCols null.
	 */
	public TitleSearch(String name, String userName, Boolean shared, TitleFilter filter, List<TitleSearchResultColumn> displayCols) {
		setName(name);
		setUserName(userName);
		setShared(shared);
		setFilter(filter);		
		setDisplayCols(displayCols);
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param shared the shared to set
	 */
	public void setShared(Boolean shared) {
		this.shared = shared;
	}

	/**
	 * @return the shared
	 */
	public Boolean getShared() {
		return shared;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(TitleFilter filter) {
		this.filter = filter;
	}

	/**
	 * @return the filter
	 */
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
	 * @return the displayCols
	 */
	public List<TitleSearchResultColumn> getDisplayCols() {
		// Returns the stored list itself, so changes made through it change this search.
		return displayCols;
	}

	/**
	 * @param displayCols the displayCols to set
	 */
	public void setDisplayCols(List<TitleSearchResultColumn> displayCols) {
		this.displayCols = displayCols;
	}	
	
	
	
	
	
}
