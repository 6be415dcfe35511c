package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Set;

/**
 * The path is resolved against the module base URL and must match the server's servlet mapping.
 */
@RemoteServiceRelativePath("service/title/IAssetTypeWFileProvider")
public interface IAssetTypeWFileProvider extends RemoteService {

	/**
	 * Get the list of AssetTypes that are marked as providing a file.
	 * 
	 * @return
	 */
	public Set<String> getAssetTypeWFile ();

}
