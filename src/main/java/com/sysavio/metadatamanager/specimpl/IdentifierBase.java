/*
 * Resolves an identifier's spec-specific id values to one stored asset through the asset search
 * service. Subclasses supply the id values and the TTV xpath for each id name;
 * buildSearchCriteriaMap joins the two into search criteria, which getAsset and getAssetTTVId send
 * to the search service. Both lookups require exactly one match. The search service must be
 * injected with setSearchService before either lookup is called.
 */
package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Implements common Identifier functionality
 *
 */
public abstract class IdentifierBase implements IIdentifier, Serializable {
	private static final Logger logger = Logger.getLogger(IIdentifier.class);
	private static final long serialVersionUID = 2127389786395783352L;

    /**
     * Injected search backend; it stays null until setSearchService is called, so a lookup made
     * before that fails with a NullPointerException.
     */
    private AssetSearchService searchService;
	private URL mappingResourceUrl;
    public URL getMappingResourceUrl() {
        return mappingResourceUrl;
    }

    public void setMappingResourceUrl(URL mappingResourceUrl) {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    /**
     * Perfoms a metadata lookup to obtain the referenced asset
     * Throws usual exceptions if not found, etc.
     */
    @Override
    @Transactional
    public Asset getAsset()
            throws SearchException {
        logger.debug("In Identfier.getAsset()");
        List<Document> docs = new ArrayList<Document>();
        // Only id names that also have a TTV xpath end up in the criteria; the rest are silently
        // left out of the search.
        SearchCriteria criteriaMap = buildSearchCriteriaMap(this.getSpecIdentifiers(), this.getTTVPaths());
        docs = searchService.search(criteriaMap);
        // Zero and several matches are both errors, so the identifier must pin down a single
        // stored document; the message shows the criteria that were searched.
        if (docs.size() == 0) {
            throw new SearchException("No document found with id: " +
                                      criteriaMap.toString());
        }
        if (docs.size() > 1) {
            throw new SearchException("Multiple documents found with id: " +
                                      criteriaMap.toString());
        }

        // The single matching document is bound into asset objects, and the first bound asset is
        // returned as the root asset.
        ECMFBinder binder = new ECMFBinder();
        List<Asset> rootAssets = binder.bind(docs.get(0));

        return rootAssets.get(0);
    }
    
    
    @Override
    @Transactional
    public TTVId getAssetTTVId()
            throws SearchException {
        logger.debug("In Identfier.getAssetTTVId()");
        Collection<Long> assetIDs = new ArrayList<Long>();
        // Same criteria as getAsset, but only document ids are fetched, so no XML binding is
        // needed.
        SearchCriteria criteriaMap = buildSearchCriteriaMap(this.getSpecIdentifiers(), this.getTTVPaths());
        assetIDs = searchService.searchForDocId(criteriaMap);
        if (assetIDs.size() == 0) {
            throw new SearchException("No asset found with id: " +
                                      criteriaMap.toString());
        }
        if (assetIDs.size() > 1) {
            throw new SearchException("Multiple assets found with id: " +
                                      criteriaMap.toString());
        }
        // The one Long id is unwrapped and wrapped again as the asset's TTVId.
        return new TTVId(assetIDs.iterator().next().longValue());
    }
    
    /**
     * Delegates to SearchFieldBuilder with its boolean flag set to true.
     */
    protected ExpList buildSearchFields(SearchCriteria criteriaMap) {
        return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, true);
    }

    /**
     * Keys the criteria by xpath rather than by id name; for example, ids {providerId=P1,
     * assetId=A9} with xpaths {providerId=/p} give criteria {/p=P1}, dropping assetId because it
     * has no xpath.
     */
    protected SearchCriteria buildSearchCriteriaMap(Map<String, String> idFields, Map<String, String> ttvXpaths) {
        SearchCriteria criteria = new SearchCriteria();
        Iterator<Map.Entry<String, String>> iter = idFields.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            if (ttvXpaths.containsKey(entry.getKey())) {
                criteria.put(ttvXpaths.get(entry.getKey()), entry.getValue());
            }
        }

        return criteria;
    }
    
    
    @Override
    public String toString() {
        // Renders the spec identifiers in map iteration order, so {a=1, b=2} becomes "a[1], b[2]";
        // an empty map gives an empty string.
        StringBuilder sb = new StringBuilder();
        Map<String,String> ids = this.getSpecIdentifiers();
        Iterator<Map.Entry<String, String>> iter = ids.entrySet().iterator();
        while (iter.hasNext()) {
            if (sb.length() > 0)
                sb.append(", ");
            Map.Entry<String, String> entry = iter.next();
            sb.append(entry.getKey());
            sb.append("[");
            sb.append(entry.getValue());
            sb.append("]");
        }
        return sb.toString();
        
    }

    public AssetSearchService getSearchService() {
        return searchService;
    }

    public void setSearchService(AssetSearchService searchService) {
        this.searchService = searchService;
    }
    

}
