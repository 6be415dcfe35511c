/*
 * Kinds of right-hand parameter an operator takes, with toString giving the lower-case key.
 * SearchOperator treats VALUE, LIST and RANGE as having a right side.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum ParamType implements IsSerializable {
	
	VALUE ("value"),
	LIST ("list"),
	RANGE ("range"),
	COMPLEX ("complex"),
	NONE ("none");
	
	private String key;
	
	private ParamType(String key)
	{
		this.key = key;
	}
	
	public String toString()
	{
		return key; 
	}

}
