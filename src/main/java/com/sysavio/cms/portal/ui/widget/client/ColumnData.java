/*
 * Base type for data cells; Table makes Text cells flagged as details links clickable, opening
 * that row's details.
 */
package com.sysavio.cms.portal.ui.widget.client;

public abstract class ColumnData extends Column implements Comparable<ColumnData>
{
	private boolean detailsLink;

	public boolean isDetailsLink()
	{
		return detailsLink;
	}

	public void setDetailsLink(boolean detailsLink)
	{
		this.detailsLink = detailsLink;
	}
}
