/*
 * Time field data type: reports the name "time", uses the localized label when client constants
 * exist and the name otherwise, and dispatches to visit(TimeDataType).
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

public class TimeDataType extends UIFieldDataType 
{
	public static final String NAME = "time";
	
	
	public String getName()
	{
		return NAME;
	}
	
	public String getDisplayName()
	{
		return NAMES != null ? NAMES.timeName() : getName();
	}
	
	public void accept(IUIFieldDataTypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
