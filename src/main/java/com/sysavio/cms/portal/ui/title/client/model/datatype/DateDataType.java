/*
 * Date field data type: reports the name "date", uses the localized label when client constants
 * exist and the name otherwise, and dispatches to visit(DateDataType).
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

public class DateDataType extends UIFieldDataType 
{
	public static final String NAME = "date";
	
	
	public String getName()
	{
		return NAME;
	}
	public String getDisplayName()
	{
		return NAMES != null ? NAMES.dateName() : getName();
	}
	
	public void accept(IUIFieldDataTypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
