/*
 * Builds identifiers for the MSTV spec on top of the single-title handler. The constructor fixes
 * the spec and the root element name. extractId fills an identifier from an asset's fields, and
 * getIdentifier returns an empty identifier carrying the same mapping and search settings.
 */
package com.sysavio.metadatamanager.specimpl.mstv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MSTVSpecHandler extends SingleTitleSpecHandler {
	
	private static final String MSTV_ROOTELEMENT_NAME = "assetPackages";

	public MSTVSpecHandler() { 
		spec = Spec.MSTV;
		rootElementName = MSTV_ROOTELEMENT_NAME;
	}
	
	@Override
	public IIdentifier extractId(Asset asset) {
		MSTVIdentifier id = new MSTVIdentifier();
		// The identifier needs the mapping resource URL and the search service before it can map
		// paths, so both are copied from this handler first.
		id.setMappingResourceUrl(getMappingResourceUrl());
		id.setSearchService(getSearchService());
		Map<String,String> idValues = new HashMap<String,String>();
		Map<String, String> idXPaths = id.getTTVPaths();
		Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> entry=iter.next();
			// Each key maps to a field path and only the first matching field is read. A path with
			// no field leaves its key out of idValues rather than storing null.
			Field f = asset.getFirstField(entry.getValue());
			if(f != null){
				idValues.put(entry.getKey(), f.getValue());				
			}
		}		
		id.setSpecIdentifiers(idValues);
		return id;
	}

	@Override
	public IdentifierBase getIdentifier() {
		MSTVIdentifier identifier = new MSTVIdentifier();
		identifier.setSearchService(searchService);
		identifier.setMappingResourceUrl(mappingResourceUrl);
		return  (IdentifierBase)identifier;
	}	

}
