/*
 * AND and OR joiners for title filter conditions, serializable for GWT RPC. toString gives the
 * lower-case key "and" or "or".
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum TitleFilterOperator implements IsSerializable {
	AND ("and"),
	OR ("or");
	
	private String key;
	
	private TitleFilterOperator(String key)
	{
		this.key = key;
	}
	
	public String toString()
	{
		return key; 
	}
}
