package com.sysavio.cms.portal.ui.widget.client;

/**
 * A cell that shows an image, with its alternative text as title.
 */
public class Image extends ColumnData
{
	private String url;

	private String altText;

	public Image()
	{
	}

	public Image(String name, String url, String altText)
	{
		setName(name);
		this.url = url;
		this.altText = altText;
	}

	public String getUrl()
	{
		return url;
	}

	public String getAltText()
	{
		return altText;
	}

	public int compareTo(ColumnData other)
	{
		String otherText = (other instanceof Image) ? ((Image) other).getAltText() : null;
		return Text.compare(altText, otherText);
	}
}
