package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * 	The Identifier factory creates identifier objects of various types
 */

public class IdentifierFactory {
	/**
	 * Static, so every IdentifierFactory shares one search service and the latest constructor call
	 * wins.
	 */
	private static AssetSearchService searchService ;

	public IdentifierFactory(AssetSearchService searchService) {
		super();
		this.searchService = searchService;
	}
	
	/**
	 * Return a TTVId type identifier
	 * @return
	 */
	public static IIdentifier getTTVIdentifier()
	{
		// searchService stays null until an IdentifierFactory has been constructed.
		TTVId ttvId = new TTVId();
		ttvId.setSearchService(searchService);
		return ttvId;
		
	}

	/**
	 * @return the TTV identifier of the stored asset with this id
	 */
	public static TTVId getTTVIdentifier(long id)
	{
		TTVId ttvId = new TTVId(id);
		ttvId.setSearchService(searchService);
		return ttvId;
	}
}
