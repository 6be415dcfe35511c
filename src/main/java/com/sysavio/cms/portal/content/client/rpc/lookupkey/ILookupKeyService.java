/*
 * Synchronous GWT RPC contract for reading and saving lookup keys and for listing asset types,
 * paired with ILookupKeyServiceAsync. A key is fetched by its long id, saved as a whole
 * UiLookupKey with the server's copy returned, or listed per asset type name.
 */
package com.sysavio.cms.portal.content.client.rpc.lookupkey;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiAssetType;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath( "service/content/lookupKeyService" )
public interface ILookupKeyService extends RemoteService {
	
	public UiLookupKey get( long lookupKeyId ) throws NeptuneException;
	
	public UiLookupKey save( UiLookupKey lookupKey ) throws NeptuneException;
	
	/**
	 * showOnlyActive lets the caller narrow the list to active keys; getLookupKeysByAssetType
	 * takes no such flag.
	 */
	public List<UiLookupKey> getLookupKeys( String assetTypeName, boolean showOnlyActive ) throws NeptuneException;
	
	public List<UiLookupKey> getLookupKeysByAssetType( String assetType ) throws NeptuneException;
	
	public List<UiAssetType> getAllAssetTypes() throws NeptuneException;
	
}
