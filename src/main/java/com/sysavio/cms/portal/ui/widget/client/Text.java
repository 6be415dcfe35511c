/*
 * A plain text cell, plus the null-first string comparison that link, image and text cells use to
 * sort.
 */
package com.sysavio.cms.portal.ui.widget.client;

/**
 * A cell that shows a text.
 */
public class Text extends ColumnData
{
	private String text;

	public Text()
	{
	}

	public Text(String name, String text)
	{
		setName(name);
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public int compareTo(ColumnData other)
	{
		String otherText = (other instanceof Text) ? ((Text) other).getText() : null;
		return compare(text, otherText);
	}

	static int compare(String a, String b)
	{
		// Null sorts first and equals null; two strings compare by String.compareTo, so "Z"
		// precedes "a".
		if (a == null)
			return (b == null) ? 0 : -1;
		return (b == null) ? 1 : a.compareTo(b);
	}
}
