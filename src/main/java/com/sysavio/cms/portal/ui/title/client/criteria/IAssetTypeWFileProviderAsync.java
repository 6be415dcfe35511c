/*
 * Async form of IAssetTypeWFileProvider, where the set of asset type names arrives through the
 * callback.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Set;

public interface IAssetTypeWFileProviderAsync {

	public void getAssetTypeWFile (AsyncCallback<Set<String>> callback);

}
