/*
 * Checks that the identifier keys each specification handler extracts from assets are unique.
 * validate and validateWithCurrentSpecification gather every asset reachable through relations
 * from a root and reject a tree in which two assets share a key for the same handler.
 * validateForPersistence instead asks the parent handler's search service whether a stored asset
 * already has the key. It does this for each asset whose key values changed, excluding the asset
 * itself, its original and copies of the same original. Keys come from getAssetSpecificationKey,
 * which skips invalid identifiers and keys based on the asset ID.
 */
package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class AssetValidator {

    /**
     * Supplies both the current specification for validateWithCurrentSpecification and the search
     * service used for persistence checks.
     */
    private SpecHandlerBase parentHandler;

    public AssetValidator(SpecHandlerBase specificationHandler) {
        this.parentHandler = specificationHandler;
    }

    /**
     * Runs the in-tree check once per validating handler from ValidatorHelper. Each run starts
     * with an empty key collection, so the same key under two different specifications is not a
     * conflict.
     */
    public void validate(Asset rootAsset) throws MetadataException {
        Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();
        for (ISpecHandler handler : handlers) {
            validateAssetInTree(rootAsset, handler);
        }
    }

    public void validateWithCurrentSpecification(Asset rootAsset) throws MetadataException {
        validateAssetInTree(rootAsset, parentHandler);
    }

    /**
     * Unlike validate, checks each asset of the tree against stored data, and stops at the first
     * MetadataException.
     */
    public void validateForPersistence(Asset rootAsset) throws MetadataException {
        List<Asset> assets = getAssetsInTree(rootAsset);
        for (Asset currentAsset : assets) {
            doValidateForPersistence(currentAsset);
        }
    }

    private void validateAssetInTree(Asset rootAsset, ISpecHandler handler) throws MetadataException {
        List<Asset> assets = getAssetsInTree(rootAsset);
        // Keys seen so far for this handler; the per-asset overload below fills it.
        Collection<SearchCriteria> assetKeys = new ArrayList<>();
        for (Asset currentAsset : assets) {
            validateAssetInTree(currentAsset, handler, assetKeys);
        }
    }

    private List<Asset> getAssetsInTree(Asset asset) {
        List<Asset> assets = new ArrayList<>();
        getAssetsInTree(asset, assets);
        return assets;
    }

    /**
     * Breadth-first walk in which the list doubles as the queue. currentIndex marks the next asset
     * to expand, so targets appended during the loop are expanded later.
     */
    private void getAssetsInTree(Asset asset, List<Asset> assets) {
        assets.add(asset);

        int currentIndex = 0;
        while (currentIndex < assets.size()) {
            Asset currentAsset = assets.get(currentIndex++);

            if (currentAsset.getRelations() != null) {
                for (Relation relation : currentAsset.getRelations()) {
                    Asset target = relation.getTargetAsset();
                    // The contains check keeps an asset that is reached twice, or by a cycle back,
                    // from being added again, at the cost of a linear scan per relation.
                    if (!assets.contains(target)) {
                        assets.add(target);
                    }
                }
            }
        }
    }

    /**
     * Skips assets with no usable key. A key already present, compared with hasSameCriteria,
     * raises MetadataException naming the key and specification; otherwise the key is recorded.
     */
    private void validateAssetInTree(Asset asset, ISpecHandler hander, Collection<SearchCriteria> assetKeys) throws MetadataException {
        SearchCriteria assetKey = getAssetSpecificationKey(asset, hander);
        if (assetKey == null || assetKey.isEmptyCriteria()) {
            return;
        } else if (hasAssetKey(assetKeys, assetKey)) {
            String specificationName = hander.getSpecName();
            String msg = "Found multiple assets in asset tree with key " + assetKey.toString()
                    + " for specification " + specificationName + ".";
            throw new MetadataException(msg);
        } else {
            assetKeys.add(assetKey);
        }
    }

    /**
     * Builds a SearchCriteria that maps each TTV path to the identifier value for the matching
     * specification path. It returns null for an invalid identifier, or as soon as any path equals
     * the asset ID key, discarding entries already added.
     */
    private SearchCriteria getAssetSpecificationKey(Asset asset, ISpecHandler handler) {
        IIdentifier identifier = handler.extractId(asset);
        if (!identifier.isValidIdentifier()) {
            return null;
        }

        Map<String, String> idPaths = identifier.getTTVPaths();
        Map<String, String> identifiers = identifier.getSpecIdentifiers();
        SearchCriteria criteria = new SearchCriteria();

        for (String specificationIDXPath : idPaths.keySet()) {
            String ttvIDXPath = idPaths.get(specificationIDXPath);
            String value = identifiers.get(specificationIDXPath);

            if (AssetSearchKey.ASSET_ID.toString().equals(ttvIDXPath)) {
                // Keys based on the asset ID are not validated.
                return null;
            } else {
                // Empty-string values are stored as null, so "" and a missing value are treated
                // alike.
                if (value != null && value.equals("")) {
                    value = null;
                }
                criteria.put(ttvIDXPath, value);
            }
        }

        return criteria;
    }

    private boolean hasAssetKey(Collection<SearchCriteria> assetKeys, SearchCriteria assetKey) {
        for (SearchCriteria currentAssetKey : assetKeys) {
            if (assetKey.hasSameCriteria(currentAssetKey)) {
                return true;
            }
        }

        return false;
    }

    private Collection<ISpecHandler> getSpecificationHandlersForValidation() {
        ValidatorHelper helper = ValidatorHelper.getInstance();
        return helper.getSpecificationHandlersForValidation();
    }

    /**
     * For one asset, it first returns early for an unsaved copy of an existing asset or when the
     * key values have not changed. It then picks the handlers and builds docIdExpList, the
     * exclusions for the asset's own document family. Finally it searches once per handler and
     * throws on the first conflict.
     */
    private void doValidateForPersistence(Asset asset) throws MetadataException {
        // Document ids are taken from the root, so every asset of one tree is excluded by the same
        // document id.
        Asset root = (asset.getRoot() != null ) ? asset.getRoot(): asset;
        TTVId rootId = root.getTTVId();
        Long docId = null;
        Long originalDocId = root.getOriginalAssetID();
        
        if (rootId.isValidIdentifier()) {
            docId = rootId.getId();
        }
        
        if((docId == null) && (root.getOriginalAssetID()!= null)){
        	// unsaved copy of an existing asset: nothing to check
        	return;
        }

        if(!asset.getSpecKeyValuesHasChanged()){
        	return ;
        }
        Long assetId =asset.getId();
        
        Collection<ISpecHandler> handlers = null;

        // A persisted asset, meaning one with a document id and an asset id of 1 or more, uses its
        // own handler list.
        if (docId != null && assetId!=null && assetId >= 1L)
        {
            handlers = asset.getSpecHandlersForValidation();
        } 
        else 
        {
        	// assets not yet persisted are checked against all validating specifications
        	handlers = getSpecificationHandlersForValidation();
        }
        // With no handlers there is nothing to compare, so no search runs.
        if(handlers==null || handlers.isEmpty())return;
        ExpList docIdExpList = new ExpList();

        if (docId != null)
        {

            List<String> values = new ArrayList<>();
            values.add(String.valueOf(docId));

            // Excludes the asset's own stored document from the conflict search.
            PredicateRightValue ignoreMe = new PredicateRightValue(
                    "/@documentId",
                    "ECMFSpec",
                    FieldType.ASSET,
                    values,
                    LogicalOperator.NOTEQUAL,
                    false
            );

            docIdExpList.addItem(new ExpValue(ignoreMe));
            
            // For a document that is not a copy, an "OR" list of "originalDocumentId differs" or
            // "originalDocumentId empty" also excludes documents whose originalDocumentId equals
            // this document id.
            if ((originalDocId == null) || (originalDocId <= 0))
            {
            	ExpList checkOriginalList = new ExpList("OR");
            	PredicateRightValue checkOriginal = new PredicateRightValue(
            			"/@originalDocumentId",
            			"ECMFSpec",
            			FieldType.ASSET,
            			values,
            			LogicalOperator.NOTEQUAL,
            			false
            			);
            	checkOriginalList.addItem(new ExpValue(checkOriginal));
            	
            	Predicate checkOriginalEmpty = new Predicate(
            			"/@originalDocumentId",
            			"ECMFSpec",
            			FieldType.ASSET,
            			LogicalOperator.ISEMPTY,
            			false
            			);
            	checkOriginalList.addItem(new ExpValue(checkOriginalEmpty));
            	
            	docIdExpList.addItem(checkOriginalList);
            }
        }
        // For a copy, excludes the original document and, through the "OR" list below, any
        // document whose originalDocumentId is the same original. For example, a copy of document
        // 7 ignores document 7 and any document with originalDocumentId 7.
        if (originalDocId != null && originalDocId > 0) {
			List<String> oaValues = new ArrayList<>();
			oaValues.add(String.valueOf(originalDocId));

			PredicateRightValue checkIfDocIsOriginal = new PredicateRightValue(
					"/@documentId",
					"ECMFSpec",
					FieldType.ASSET,
					oaValues,
					LogicalOperator.NOTEQUAL, false);
			docIdExpList.addItem(new ExpValue(checkIfDocIsOriginal));
			
			ExpList checkIfItIsAnotherCopyOfOrigList = new ExpList("OR");
			PredicateRightValue checkIfItIsAnotherCopyOfOrig = new PredicateRightValue(
					"/@originalDocumentId",
					"ECMFSpec",
					FieldType.ASSET,
					oaValues,
					LogicalOperator.NOTEQUAL,
					false);
			checkIfItIsAnotherCopyOfOrigList.addItem(new ExpValue(checkIfItIsAnotherCopyOfOrig));
			
			Predicate checkOriginalEmpty = new Predicate(
					"/@originalDocumentId",
					"ECMFSpec",
					FieldType.ASSET,
					LogicalOperator.ISEMPTY,
					false
					);
			checkIfItIsAnotherCopyOfOrigList.addItem(new ExpValue(checkOriginalEmpty));
			
			docIdExpList.addItem(checkIfItIsAnotherCopyOfOrigList);

		}

        AssetSearchService service = parentHandler.searchService;
        StringBuilder searchAssetSpecKeys = new StringBuilder();
        
        // Skips a handler whose key is null or empty, so it issues no search.
        for(ISpecHandler handler : handlers) {

            SearchCriteria assetKey = getAssetSpecificationKey(asset, handler);
            if (assetKey == null || assetKey.isEmptyCriteria()) {
                continue;
            } else {
                ExpList searchFields = new SearchFieldBuilder().getAssetSearchFields(
                        assetKey,
                        false
                );

                if (searchFields != null && !searchFields.isEmpty()) {
                    // The key text is appended before the check, so the error message lists the
                    // keys of every handler checked, up to and including the conflicting one.
                    searchAssetSpecKeys.append(handler.getSpecName()+".assetKey="+assetKey.toString()+":");
                    // The exclusion list is passed along with the search fields; a true result
                    // means another stored asset already has these key values.
                    boolean conflictsExist = service.checkExistence(searchFields, false, docIdExpList);
                    if (conflictsExist) {
                        String assetName = "Asset["; 
                        // An asset with a valid identifier is named by its id, and any other asset
                        // by its asset type.
                        assetName += (asset.getTTVId().isValidIdentifier()) ? asset.getId() : asset.getAssetType();
                        assetName += "]";
                        String msg = assetName + " has key(s) which is/are not unique in the system. ";
                    							 
                        msg += searchAssetSpecKeys.toString();
                        throw new MetadataException(msg);
                    }
                }
            }
        }
    }
}
