/*
 * Describes a results table for GWT RPC: its columns in the order they were added, plus a default
 * sort column name and sort order, both null until set.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

public class UiTable implements IsSerializable
{
	private String defaultSortingOrder;
	private String defaultSortColumnName;
	private List<UiColumn> columns;
	
	/**
	 * Starts with an empty column list so addColumn works before any setColumns call.
	 */
	public UiTable()
	{
		this.columns = new ArrayList<UiColumn>();
	}
	
	public void addColumn(UiColumn col)
	{
		this.columns.add(col);
	}

	public String getDefaultSortingOrder()
	{
		return defaultSortingOrder;
	}

	public void setDefaultSortingOrder(String defaultSortingOrder)
	{
		this.defaultSortingOrder = defaultSortingOrder;
	}

	public String getDefaultSortColumnName()
	{
		return defaultSortColumnName;
	}

	public void setDefaultSortColumnName(String defaultSortColumnName)
	{
		this.defaultSortColumnName = defaultSortColumnName;
	}

	public List<UiColumn> getColumns()
	{
		return columns;
	}

	public void setColumns(List<UiColumn> columns)
	{
		// Replaces the list, so later addColumn calls append to the list passed here.
		this.columns = columns;
	}
}
