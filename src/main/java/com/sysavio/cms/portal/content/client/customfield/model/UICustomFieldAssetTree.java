/*
 * Bundles the two virtual root nodes of the custom field administration tree, one for packages and
 * one for series, so both come back in one RPC reply.
 */
package com.sysavio.cms.portal.content.client.customfield.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UICustomFieldAssetTree implements IsSerializable
{

	/**
	 * Null until set.
	 */
	UICustomFieldAsset	pkgAsset;

	UICustomFieldAsset	seriesAsset;


	public UICustomFieldAsset getPkgAsset()
	{
		return pkgAsset;
	}


	public void setPkgAsset(	UICustomFieldAsset asset	)
	{
		this.pkgAsset	=	asset;
	}

	public UICustomFieldAsset getSeriesAsset()
	{
		return seriesAsset;
	}


	public void setSeriesAsset(	UICustomFieldAsset asset	)
	{
		this.seriesAsset	=	asset;
	}

}
