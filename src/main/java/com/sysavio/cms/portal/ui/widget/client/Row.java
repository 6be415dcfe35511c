/*
 * A serializable table row pairing an id with its cells; the type parameter lets the same row
 * class hold header cells or data cells.
 */
package com.sysavio.cms.portal.ui.widget.client;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A row of the table: its id and its cells, in column order.
 */
public class Row<T extends Column> implements IsSerializable
{
	private String rowId;

	private List<T> columns = new ArrayList<T>();

	public Row()
	{
	}

	public Row(String rowId, List<T> columns)
	{
		this.rowId = rowId;
		// The list is stored as given, not copied, so later changes by the caller show in the row.
		this.columns = columns;
	}

	public String getRowId()
	{
		return rowId;
	}

	public void setRowId(String rowId)
	{
		this.rowId = rowId;
	}

	public List<T> getColumns()
	{
		return columns;
	}

	public void setColumns(List<T> columns)
	{
		this.columns = columns;
	}
}
