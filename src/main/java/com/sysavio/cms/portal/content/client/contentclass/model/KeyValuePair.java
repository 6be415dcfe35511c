/*
 * Holds a GWT-serializable key and value; compareTo orders pairs by value and the nested
 * KeyComparator orders them by key, each placing null before any string and treating two nulls as
 * equal.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Comparator;

public class KeyValuePair implements IsSerializable, Comparable<KeyValuePair>
{
	private String key;
	private String value;
	
	/**
	 * GWT RPC needs this no-argument constructor to deserialize pairs.
	 */
	public KeyValuePair(){ }
	
	public KeyValuePair(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
	
	public static class KeyComparator implements Comparator<KeyValuePair>
	{

		@Override
		public int compare(KeyValuePair o1, KeyValuePair o2) 
		{
			if( o1.key == null & o2.key == null)
				return 0;
			if(o1.key == null)
				return -1;
			if(o2.key == null)
				return 1;
			
			return o1.key.compareTo(o2.key);
		}
		
	};

	/**
	 * @return the key
	 */
	public String getKey() 
	{
		return key;
	}

	/**
	 * @return the value
	 */
	public String getValue() 
	{
		return value;
	}

	@Override
	public int compareTo(KeyValuePair o) 
	{				
		// Uses case-sensitive String order, so a value of "B" sorts before "a".
		if(this.value != null)
			return o.getValue()!= null ? this.value.compareTo(o.getValue()) : 1 ;
		else
			return o.getValue()== null ? 0 : -1 ;
	}
	
	
}
