/*
 * String field data type: reports the name "string", uses the localized label when client
 * constants exist and the name otherwise, and dispatches to visit(StringDataType).
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

public class StringDataType extends UIFieldDataType
{
	public static final String NAME = "string";
	
	
	public String getName(){ return NAME; }
	
	public String getDisplayName()
	{
		return NAMES != null ? NAMES.stringName() : getName();
	}
	
	public void accept(IUIFieldDataTypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
