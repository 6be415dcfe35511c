/*
 * Float field data type: reports the name "float", uses the localized label when client constants
 * exist and the name otherwise, and dispatches to visit(FloatDataType).
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

public class FloatDataType extends UIFieldDataType
{
	public static final String NAME = "float";
	
	
	public String getName()
	{
		return NAME;
	}
	public String getDisplayName()
	{
		return NAMES != null ? NAMES.floatName() : getName();
	}
	
	public void accept(IUIFieldDataTypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
