/*
 * Describes a time-code field whose datatype is a TimeCodeDataType created per instance and whose
 * display format is set by callers; accept routes visitors to their time-code overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeCodeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * TimeCode field definition.
 */
public class UITimeCodeFieldDefinition extends UISimpleFieldDefinition
{
	/** timecode datatype */
	private UIFieldDataType datatype = new TimeCodeDataType();
	/** timecode format */
	private String displayFormat;
	
	/** validation pattern */ 
	public static final String TIMECODE_PATTERN = "HH:mm:ss:ff"; 

	@Override
	public UIFieldDataType getDatatype()
	{
		return datatype;
	}

	public String getDisplayFormat()
	{
		// Null until setDisplayFormat is called.
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat)
	{
		this.displayFormat = displayFormat;
	}

	@Override
	public void accept(IUIFieldDefinitionVisitor visitor)
	{
		// The static type of this selects visit(UITimeCodeFieldDefinition) without any cast.
		visitor.visit(this);
	}

}
