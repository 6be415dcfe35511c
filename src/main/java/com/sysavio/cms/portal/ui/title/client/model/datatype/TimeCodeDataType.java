package com.sysavio.cms.portal.ui.title.client.model.datatype;

/**
 * A time code ("HH:mm:ss:ff"). Its value is text, so visitors handle it as a string.
 */
public class TimeCodeDataType extends StringDataType
{
	public static final String NAME = "timecode";

	public String getName()
	{
		return NAME;
	}

	public String getDisplayName()
	{
		return getName();
	}
}
