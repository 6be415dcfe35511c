package com.sysavio.cms.portal.content.client.create.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Plain public fields sent over GWT RPC, which rebuilds the object through the implicit no-arg
 * constructor.
 */
public class TitleViewData implements IsSerializable
{

	public long	partnerId;
	public long	contentClassId;
	public int	contentClassTypeId;

}
