/*
 * Picks out, once, the spec handlers whose identifier keys must be checked for changes, then marks
 * each merged asset with those handlers whose key values differ from the incoming asset. The set
 * is built in the private constructor from SpecHandlerFactory, so handlers registered after the
 * first getInstance call are never included. setSpecKeyValueHasChanged compares each selected
 * handler's TTV identifier paths field by field and stores the result on the merged asset.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ValidatorHelper {

    private static ValidatorHelper instance = null;
    /**
     * Insertion-ordered, so handlers keep the factory map's iteration order; it is filled only by
     * the constructor.
     */
    private Set<ISpecHandler> specHandlersForValidation = new LinkedHashSet<ISpecHandler>();

    /**
     * Provider for the singleton builder.
     */
    public static synchronized ValidatorHelper getInstance() {
        if (instance == null)
            instance = new ValidatorHelper();
        return instance;
    }

    /**
     * Private constructor prevents instantiation from other classes.
     */
    private ValidatorHelper() {
        setSpecificationHandlersForValidation();
    }

    /**
     * Collects the non-TTV spec handlers whose TTV identifier paths are distinct
     * and do not include the asset id.
     */
    private Collection<ISpecHandler> setSpecificationHandlersForValidation() {

        Map<String, ISpecHandler> specHandlerMap = SpecHandlerFactory.getHandlers();

        if (specHandlerMap != null) {
            // Holds each distinct path set already taken; a later handler whose path set equals an
            // earlier one is skipped, so only the first handler for each key set is kept.
            Collection<Set<String>> allTTVIdentifiers = new HashSet<Set<String>>();
            // Filter out the TTV spec
            for (ISpecHandler handler : specHandlerMap.values()) {
                if (handler.getSpecName().equals("TTV")) continue;
                Set<String> ttvIdentifier = getTTVIdentifiers(handler);
                // A null result, meaning the asset id is among the paths, or an empty set excludes
                // the handler.
                if (ttvIdentifier != null && ttvIdentifier.size() != 0 && !allTTVIdentifiers.contains(ttvIdentifier)) {
                    allTTVIdentifiers.add(ttvIdentifier);
                    specHandlersForValidation.add(handler);
                }
            }
        }
        return specHandlersForValidation;
    }

    /**
     * Returns the TTV xpaths of the handler's identifier, or null as soon as one of them is the
     * asset-id key; any paths gathered before that point are discarded.
     */
    private Set<String> getTTVIdentifiers(ISpecHandler handler) {

        Set<String> ttvXPaths = new HashSet<String>();
        Map<String, String> identifiers = handler.getIdentifier().getTTVPaths();
        boolean hasPersistenceKey = false;
        for (String ttvPath : identifiers.values()) {
            if (AssetSearchKey.ASSET_ID.toString().equals(ttvPath)) {
                hasPersistenceKey = true;
                break;
            }
            ttvXPaths.add(ttvPath);
        }
        if (hasPersistenceKey)
            return null;
        return ttvXPaths;
    }

    public Collection<ISpecHandler> getSpecificationHandlersForValidation() {
        // Returns the live set held by the singleton, not a copy.
        return specHandlersForValidation;
    }

    /**
     * Example: if the new asset has a field at a key path and the merged asset has none, that
     * handler is added and the merged asset is flagged as changed.
     */
    public void setSpecKeyValueHasChanged(Asset newAsset, Asset mergedAsset) {
        Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();
        Set<ISpecHandler> assetSpecHandlersForValidation = new LinkedHashSet<ISpecHandler>();
        for (ISpecHandler handler : handlers) {
            Set<String> ttvIdentifiers = getTTVIdentifiers(handler);
            boolean specKeyHasChanged = false;
            for (String xpath : ttvIdentifiers) {
                Field oFld = mergedAsset.getFirstField(xpath);
                Field nFld = newAsset.getFirstField(xpath);
                // A key absent from both assets counts as unchanged; a key absent from only one,
                // or unequal by Field.equals, counts as changed.
                if (oFld == null && nFld == null)
                    continue;
                if (oFld != null && nFld != null) {
                    if (!oFld.equals(nFld))
                        specKeyHasChanged = true;
                } else {
                    specKeyHasChanged = true;
                }
            }
            if (specKeyHasChanged)
                assetSpecHandlersForValidation.add(handler);
        }

        // The merged asset is always given a set, which is empty when no key changed.
        mergedAsset.setSpecHandlersForValidation(assetSpecHandlersForValidation);
        if (assetSpecHandlersForValidation.size() > 0) // Mark this asset if it has any value to be validated.
            mergedAsset.setSpecKeyValuesHasChanged(true);
        else
            mergedAsset.setSpecKeyValuesHasChanged(false);
    }


}
