/*
 * A table cell holding a link's URL and shown text, sorted by that text.
 */
package com.sysavio.cms.portal.ui.widget.client;

/**
 * A cell that shows a link.
 */
public class Hyperlink extends ColumnData
{
	private String url;

	private String displayText;

	public Hyperlink()
	{
	}

	public Hyperlink(String name, String url, String displayText)
	{
		setName(name);
		this.url = url;
		this.displayText = displayText;
	}

	public String getUrl()
	{
		return url;
	}

	public String getDisplayText()
	{
		return displayText;
	}

	public int compareTo(ColumnData other)
	{
		// A cell that is not a link counts as null text, so this link sorts after it unless its
		// own text is null.
		String otherText = (other instanceof Hyperlink) ? ((Hyperlink) other).getDisplayText() : null;
		return Text.compare(displayText, otherText);
	}
}
