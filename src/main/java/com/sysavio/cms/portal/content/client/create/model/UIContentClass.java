/*
 * A content class sent over GWT RPC in public fields. Its kind is one of the TYPE constants
 * (package, series or category), and it is ordered by name so partners can sort their classes.
 */
package com.sysavio.cms.portal.content.client.create.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIContentClass implements IsSerializable, Comparable<UIContentClass>
{

	public static final int	TYPE_PACKAGE	=	0;
	public static final int	TYPE_SERIES		=	1;
	public static final int	TYPE_CATEGORY	=	2;

	public long				id;
	public int				typeId;
	public String			name;


	public UIContentClass()
	{
		super();
	}


	public UIContentClass(	long id, int typeId, String name	)
	{
		super();
		this.id			=	id;
		this.typeId		=	typeId;
		this.name		=	name;
	}


	public int compareTo(	UIContentClass o	)
	{
		// If this name, the other object or its name is null, the two compare as equal.
		if(this.name != null && o != null && o.name != null)
		{
			return this.name.compareTo(o.name);
		}
		return 0;
	}
}
