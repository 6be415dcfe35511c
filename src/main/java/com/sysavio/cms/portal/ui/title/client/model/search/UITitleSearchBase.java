/*
 * A GWT-serializable summary of a saved title search: id, name, owner user name, share flag and
 * display columns. Constructors that take no column list create an empty one. Constructors that
 * take a list store the caller's list as given. share stays false unless a constructor or setShare
 * sets it.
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
     * Protected, so subclasses can read and write it without the accessors.
     */
    protected boolean share;

	public UITitleSearchBase() {
		displayColumns = new ArrayList<UiColumn>();
	}
	
    public UITitleSearchBase(int titleSearchId, String name, String userName) {
    	this.titleSearchId = titleSearchId;
    	this.name = name;
    	// Goes through the setter, so a subclass override of setUserName runs during construction.
    	setUserName(userName);
        displayColumns = new ArrayList<UiColumn>();
    }
    
    public UITitleSearchBase(int titleSearchId, String name, String userName, boolean share) {
    	this.titleSearchId = titleSearchId;
    	this.name = name;
    	setUserName(userName);
        this.share = share;
        displayColumns = new ArrayList<UiColumn>();
    }

    public UITitleSearchBase(int titleSearchId, String name, String userName, boolean share, List<UiColumn> displayColumns) {
    	this.titleSearchId = titleSearchId;
    	this.name = name;
        setUserName(userName);
        this.share = share;
    	// May be null if the caller passes null; only the other constructors guarantee a list.
    	this.displayColumns = displayColumns;
    }
	
	public UITitleSearchBase(int titleSearchId, String name, String userName, List<UiColumn> displayColumns) {
    	this.titleSearchId = titleSearchId;
    	this.name = name;
        setUserName(userName);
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
	
	/**
	 * Returns the stored list itself, so changes made by callers change this search.
	 */
	public List<UiColumn> getDisplayColumns() {
		return displayColumns;
	}

    public void setDisplayColumns(List<UiColumn> displayColumns) {
        this.displayColumns = displayColumns;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }	
}
