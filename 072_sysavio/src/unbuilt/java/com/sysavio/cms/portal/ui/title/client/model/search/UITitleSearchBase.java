/*
 * Holds a saved search's id, name, user name and the columns to display, as a GWT-serializable
 * value object. The no-argument and three-argument constructors start with an empty column list,
 * while the four-argument one stores whatever list it is given, even null.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UITitleSearchBase implements IsSerializable {

	private int titleSearchId;
	private String name;
	private String userName;
	private List<UiColumn> displayColumns;
	
	/**
	 * GWT RPC needs this no-argument form; it starts with an empty column list.
	 */
	public UITitleSearchBase() {
		displayColumns = new ArrayList<UiColumn>();
	}

	public UITitleSearchBase(int titleSearchId, String name, String userName) {
		this.titleSearchId = titleSearchId;
		this.name = name;
		setUserName(userName);
		displayColumns = new ArrayList<UiColumn>();
	}

	public UITitleSearchBase(int titleSearchId, String name, String userName, List<UiColumn> displayColumns) {
		this.titleSearchId = titleSearchId;
		this.name = name;
		setUserName(userName);
		// Keeps the caller's list itself rather than a copy, so later changes to that list show up
		// here.
		this.displayColumns = displayColumns;
	}
	
	public void setTitleSearchId(int titleSearchId) {
		this.titleSearchId = titleSearchId;
	}

	public int getTitleSearchId() {
		return titleSearchId;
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

	public List<UiColumn> getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(List<UiColumn> displayColumns) {
		this.displayColumns = displayColumns;
	}
}
