/*
 * Holds one named TreTitleFilter together with the user name it belongs to, a shared flag and an
 * integer id. Every constructor fills the fields only by calling the setters, and the setters do
 * no validation, so null is accepted for every field.
 */
package com.sysavio.cms.titlefilter;

public class TitleSearch {

	private Integer titleSearchId;
	private String name;
	private String userName;
	private Boolean shared;
	private TreTitleFilter filter;
	
	public TitleSearch()
		{
		}
	
	/**
	 * Delegates to the four-argument constructor first and then sets the id, so the id is the only
	 * field that differs between the two constructors.
	 */
	public TitleSearch(Integer titleSearchId, String name, String userName, Boolean shared, TreTitleFilter filter)
		{
		this(name, userName, shared, filter);
		setTitleSearchId(titleSearchId);
		}

	public TitleSearch(String name, String userName, Boolean shared, TreTitleFilter filter)
		{
		setName(name);
		setUserName(userName);
		setShared(shared);
		setFilter(filter);
		}//end of constructor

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


	public void setFilter(TreTitleFilter filter) {
		this.filter = filter;
	}


	public TreTitleFilter getFilter() {
		return filter;
	}


	public void setTitleSearchId(Integer titleSearchId)
		{
		this.titleSearchId = titleSearchId;
		}


	public Integer getTitleSearchId()
		{
		return titleSearchId;
		}
	
}// end of class
