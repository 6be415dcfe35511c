package com.sysavio.cms.portal.ui.widget.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A cell of a row of the table: the header of a column or one of its values.
 */
public class Column implements IsSerializable
{
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
