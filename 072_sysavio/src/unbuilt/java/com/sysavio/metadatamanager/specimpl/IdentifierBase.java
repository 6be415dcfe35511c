/*
 * Finds the one root-level asset an identifier points to by turning its spec identifier fields
 * into field search criteria and running them through the asset search service. Each spec field
 * name is mapped to a TTV xpath, the xpath-keyed map becomes a search request, and the search must
 * return exactly one hit. getAsset returns the whole asset, while getAssetTTVId asks only for the
 * asset ID and wraps it in a TTVId. The search service must be set through its setter before
 * either lookup runs.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.CriteriaBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * The base class for all identifiers in the system.
 */
public abstract class IdentifierBase implements IIdentifier, Serializable  {
	private static final Logger logger = Logger.getLogger(IIdentifier.class);
	private static final long serialVersionUID = 2127389786395783352L;
	private AssetSearchService searchService;
	private URL mappingResourceUrl;
	
	public URL getMappingResourceUrl() {
		return mappingResourceUrl;
	}

	public void setMappingResourceUrl(URL mappingResourceUrl) {
		this.mappingResourceUrl = mappingResourceUrl;
	}

	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.IIdentifier#getAsset()
	 */
	@Override
	@Transactional
	public Asset getAsset() throws SearchException {
		logger.debug("In Identfier.getAsset()");
		Collection<Asset> assets = new ArrayList<Asset>();
		SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers(), getTTVPaths());

		com.sysavio.workflow.util.SearchCriteria criteria = buildSearchCriteria(criteriaMap, false);
					
		// If the built criteria hold no search terms, the search is skipped and the empty
		// collection leads to the not-found exception below.
		if (criteria.getSearchList().size() > 0) {
			assets = searchService.search(criteria);			
		}
		
		if (assets.size() == 0) {
			// The message comes from criteriaMap, which buildSearchCriteria has already changed by
			// adding the rootlevel entry.
			throw new SearchException("No asset found with id: " + criteriaMap.toString());
		} 
		else if (assets.size() > 1) {
			throw new SearchException("Multiple assets found with id: " + criteria.toString());
		} else {
			return assets.iterator().next();
		}

	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.IIdentifier#getAssetTTVId()
	 */
	@Override
	@Transactional
	public TTVId getAssetTTVId() throws SearchException {
		logger.debug("In Identfier.getAssetTTVId()");

		Collection<Long> assetIDs = new ArrayList<Long>();
		SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers(), getTTVPaths());

		com.sysavio.workflow.util.SearchCriteria criteria = buildSearchCriteria(criteriaMap, true);

		if (criteria.getSearchList().size() > 0) {
			assetIDs = searchService.searchForAssetID(criteria);
		}
		if (assetIDs.size() == 0) {
			throw new SearchException("No asset found with id: " + criteriaMap.toString());
		} 
		else if (assetIDs.size() > 1) {
			throw new SearchException("Multiple assets found with id: " + criteria.toString());
		} else {
			// The single ID becomes the TTVId, so the caller gets the key without loading the
			// asset.
			return new TTVId(assetIDs.iterator().next().longValue());
		}
	}
	
	protected com.sysavio.workflow.util.SearchCriteria buildSearchCriteria(SearchCriteria criteriaMap, boolean idOnly) {
		// This writes into the caller's map, so the rootlevel entry is still on it after the call
		// and is part of every lookup.
		criteriaMap.put("rootlevel", "true");
		return CriteriaBuilder.buildFieldSearchCriteria(criteriaMap, idOnly);		
	}
	
	protected SearchCriteria buildSearchCriteriaMap(Map<String, String> idFields, Map<String, String> ttvXpaths) {
		SearchCriteria criteria = new SearchCriteria();
		for (Iterator<Map.Entry<String, String>> iter = idFields.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			// Identifier fields with no TTV xpath are dropped. For example, field k with value v
			// and an xpath entry from k to p gives the criterion p = v, while a field missing from
			// ttvXpaths adds nothing.
			if (ttvXpaths.containsKey(entry.getKey()))
				criteria.put(ttvXpaths.get(entry.getKey()), entry.getValue());			
		}
		return criteria;
	}	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		Map<String, String> ids = getSpecIdentifiers();
		
		for (Iterator<Map.Entry<String, String>> iter = ids.entrySet().iterator(); iter.hasNext();) {
			// The separator goes before every entry except the first, which gives output such as
			// k1[v1], k2[v2] in the map's iteration order.
			if (builder.length() > 0)
				builder.append(", ");
			Map.Entry<String, String> entry = iter.next();
			builder.append(entry.getKey());
			builder.append("[");
			builder.append(entry.getValue());
			builder.append("]");			
		}		
		
		return builder.toString();
	}	
	
	public AssetSearchService getSearchService() {
		return searchService;
	}

	public void setSearchService(AssetSearchService searchService) {
		this.searchService = searchService;
	}

}
