package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Collection;

/**
 * This defines the RPC Service contract for loading the asset types
 */
@RemoteServiceRelativePath("service/title/IAssetTypeWFileProvider")
public interface IAssetTypeWFileProvider extends RemoteService
{
	public Collection<String> getAssetTypeWFile();

}
