package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Collection;

/**
 * This defines the RPC Service contract (asychronously to use callback) 
 * for loading the asset types
 */
public interface IAssetTypeWFileProviderAsync
{
		public void getAssetTypeWFile(AsyncCallback<Collection<String>> callback);

}
