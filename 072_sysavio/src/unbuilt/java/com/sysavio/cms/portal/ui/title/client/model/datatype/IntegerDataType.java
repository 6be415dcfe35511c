/*
 * Integer field data type: reports the name "integer", uses the localized label when client-side
 * constants exist, and dispatches itself to the visitor's integer overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

public class IntegerDataType extends UIFieldDataType
{
	private final static String maxLongString = Long.toString(Long.MAX_VALUE);
	/**
	 * Digits of Long.MIN_VALUE with the leading minus sign removed.
	 */
	private final static String minLongString = Long.toString(Long.MIN_VALUE).substring(1);
	public static final String NAME = "integer";
	
	public String getName(){  return NAME; }
	public String getDisplayName()
	{
		return NAMES != null ? NAMES.integerName() : getName();
	}
	
	public void accept(IUIFieldDataTypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
