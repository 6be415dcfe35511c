package com.sysavio.cms.portal.ui.widget.client;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The rows of one page of the table and the number of rows of all pages.
 */
public class Page implements IsSerializable
{
	private List<Row<ColumnData>> records = new ArrayList<Row<ColumnData>>();

	private int totalCount;

	public Page()
	{
	}

	public Page(List<Row<ColumnData>> records, int totalCount)
	{
		this.records = records;
		this.totalCount = totalCount;
	}

	public List<Row<ColumnData>> getRecords()
	{
		return records;
	}

	public int getTotalCount()
	{
		return totalCount;
	}
}
