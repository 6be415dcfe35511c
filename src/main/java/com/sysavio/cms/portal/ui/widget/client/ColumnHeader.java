/*
 * Header cell with a name and a sortable flag, which stays false unless set; Table makes sortable
 * names clickable and marks the sorted column with an arrow.
 */
package com.sysavio.cms.portal.ui.widget.client;

public class ColumnHeader extends Column
{
	private boolean isSortable;
	
	public ColumnHeader()
	{
	}
	
	public ColumnHeader(String name)
	{
		setName(name);
	}
	
	public ColumnHeader(String name, boolean isSortable)
	{
		setName(name);
		setSortable(isSortable);
	}

	public boolean isSortable()
	{
		return isSortable;
	}

	public void setSortable(boolean isSortable)
	{
		this.isSortable = isSortable;
	}
}
