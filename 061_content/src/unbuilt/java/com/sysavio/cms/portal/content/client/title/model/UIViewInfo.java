/*
 * Holds four view-related flags for a title, is sent over GWT RPC through IsSerializable, and is
 * copied field by field through ICopyable. Every flag is false until its setter is called, and the
 * getters use the get prefix even for booleans.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIViewInfo implements IsSerializable, ICopyable
{
	private boolean viewPermission;
	private boolean isSiteTitle;
	private boolean isPackageTitle;
	private boolean isMediaPathSiteTitle;

	public UIViewInfo()
	{
		super();
	}
	
	public boolean getViewPermission()
	{
		return viewPermission;
	}
	
	public void setViewPermission( boolean viewPermission )
	{
		this.viewPermission = viewPermission;
	}

	public boolean getIsSiteTitle()
	{
		return isSiteTitle;
	}
	
	public void setIsSiteTitle( boolean isSiteTitle )
	{
		this.isSiteTitle = isSiteTitle;
	}

	public boolean getIsMediaPathSiteTitle()
	{
		return isMediaPathSiteTitle;
	}
	
	public void setIsMediaPathSiteTitle( boolean isMediaPathSiteTitle )
	{
		this.isMediaPathSiteTitle = isMediaPathSiteTitle;
	}

	public boolean getIsPackageTitle()
	{
		return isPackageTitle;
	}

	public void setIsPackageTitle(boolean isPackageTitle)
	{
		this.isPackageTitle = isPackageTitle;
	}

	/**
	 * Returns a new instance holding the view permission, site-title, package-title and media-path
	 * site-title flags.
	 */
	@Override
	public ICopyable createCopy()
	{
		// The copy shares nothing with the original, since every field is a primitive boolean.
		UIViewInfo viewInfo = new UIViewInfo();
		viewInfo.setViewPermission(viewPermission);
		viewInfo.setIsSiteTitle(isSiteTitle);
		viewInfo.setIsPackageTitle(isPackageTitle);
		viewInfo.setIsMediaPathSiteTitle(isMediaPathSiteTitle);
		return viewInfo;
	}
}
