package com.sysavio.marvin.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum that manually controls what classes are currently available for end users
 * to use in their Actions
 * 
 * 
 */
public enum Index
{
	VALIDATION("ValidationActions"),
	NORMALIZATION("NormalizationActions"),
	PROCESSING("ProcessingActions");
	private String key;
	Index(String key)
	{
		this.key = key;
	}
	
	/**
	 * Returns each constant's key, such as "ValidationActions", in declaration order, because
	 * toString returns the key rather than the constant name.
	 */
	public static List<String> getClassList()
	{
		List<String> classes = new ArrayList<String>();
		for(Index i : Index.values())
			classes.add(i.toString());
		
		return classes;
	}
	
	public String toString()
	{
		return this.key;
	}
}
