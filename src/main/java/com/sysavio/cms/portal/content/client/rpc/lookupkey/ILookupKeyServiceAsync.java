/*
 * Asynchronous client twin of ILookupKeyService. Each method keeps the same arguments in the same
 * order, adds an AsyncCallback typed with the synchronous return type, and returns void. The
 * primitive long and boolean arguments stay primitive, while the result lists become callback type
 * parameters.
 */
package com.sysavio.cms.portal.content.client.rpc.lookupkey;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiAssetType;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;

import java.util.List;

public interface ILookupKeyServiceAsync {

	public void get( long lookupKeyId, AsyncCallback<UiLookupKey> callback );
	
	public void save( UiLookupKey lookupKey, AsyncCallback<UiLookupKey> callback );
	
	public void getLookupKeys( String assetTypeName, boolean showOnlyActive, AsyncCallback<List<UiLookupKey>> callback );
	
	public void getLookupKeysByAssetType( String assetType, AsyncCallback<List<UiLookupKey>> callback );

	public void getAllAssetTypes( AsyncCallback<List<UiAssetType>> callback );

}
