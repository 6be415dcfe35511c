/*
 * Boolean field data type: reports the name "boolean", uses the localized label when client
 * constants exist and the name otherwise, and dispatches to visit(BooleanDataType).
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

public class BooleanDataType extends UIFieldDataType
{
	public static final String NAME = "boolean";
	
	
	public String getName()
	{
		return NAME;
	}
	
	public String getDisplayName()
	{
		return NAMES != null ? NAMES.booleanName() : getName();
	}
	public void accept(IUIFieldDataTypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
