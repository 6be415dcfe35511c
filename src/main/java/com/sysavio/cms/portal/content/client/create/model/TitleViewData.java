/*
 * Carries a partner id, a content class id and type id, and that class's metadata across GWT RPC,
 * reachable as public fields or, for three of them, through getters and setters.
 */
package com.sysavio.cms.portal.content.client.create.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;

/**
 * Plain public fields sent over GWT RPC, which rebuilds the object through the implicit no-arg
 * constructor.
 */
public class TitleViewData implements IsSerializable
{

	public long	partnerId;
	public long	contentClassId;
	/**
	 * Set and read only as a public field, since it has no getter or setter.
	 */
	public int	contentClassTypeId;
	public UIContentClassMetadata	contentClassMetadata;

	public long getPartnerId()
	{
		return partnerId;
	}

	public void setPartnerId(long partnerId)
	{
		this.partnerId = partnerId;
	}

	public long getContentClassId()
	{
		return contentClassId;
	}

	public void setContentClassId(long contentClassId)
	{
		this.contentClassId = contentClassId;
	}

	public UIContentClassMetadata getContentClassMetadata()
	{
		return contentClassMetadata;
	}

	public void setContentClassMetadata(UIContentClassMetadata contentClassMetadata)
	{
		// Stores the reference as passed, so the caller and this object share one metadata
		// instance.
		this.contentClassMetadata = contentClassMetadata;
	}

}
