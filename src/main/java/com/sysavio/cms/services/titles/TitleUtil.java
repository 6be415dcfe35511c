package com.sysavio.cms.services.titles;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TitleUtil {

	private static final int MAX_LENGTH = 100000;
	
	/**
	 * Validate recursively that all members of the asset passed in, are present in the asset map passed in.
	 * If any are missing then this title does not match the criteria specified in the asset map.
	 * <p>i.e. assetMap might contains items which are not in the asset, but all items int the asset, must be in assetMap</p>
	 * 
	 * @param assetMap Map with the key  the id of the asset, and the value its type
	 * @param asset to be validated against assetMap 
	 * @return true if all Assets in asset. Are present in assetMap
	 */
	public static boolean isValidateAgainstMap(Map<Long, String>assetMap, Asset asset) {
		return isValidateAgainstMap(assetMap, asset, Collections.newSetFromMap(new IdentityHashMap<Asset, Boolean>()));
	}

	private static boolean isValidateAgainstMap(Map<Long, String>assetMap, Asset asset, Set<Asset> visited) {
		// An asset already on the walk is either being checked or already passed.
		if (!visited.add(asset))
			return true;
		// Assets with an id of 0 or less are not checked against the map, but their relations
		// still are.
		long assetId = asset.getId();
    	String assetType = asset.getAssetType();
    	String mapAssetType = assetMap.get(assetId);
    	// The type must equal the mapped type exactly, including case.
    	if ( (assetId > 0) && ( 	(mapAssetType == null) ||
		    						(! assetType.equals(mapAssetType))    
    								)// end if
    							) {
    		return false; //early exit
    	} else {
    		// Relations are checked depth-first, and the first mismatch ends the walk.
    		for (Relation r : asset.getRelations()) {
    			Asset targetAsset = r.getTargetAsset();
    			if (! isValidateAgainstMap(assetMap, targetAsset, visited))
    				return false;//early exit
    		}// end for
    	}// end if
    	
    	return true;
 	}//end isValidateAgainstMap
 	
 	/**
 	 * recursively put all id/type combinations to a Map.
 	 * <p>Note that the mapAssets is pupulated not a new Map of assets returned</p>
 	 * @param mapAssets the map to be populated. Must not be <b>NULL</b>
 	 * @param asset an expanded asset
 	 */
 	public static void getAllAssetIds(Map<Long, String>mapAssets, Asset asset)  {
 		// Recording each id before descending and skipping ids already in the map means shared or
 		// cyclic relations are walked only once.
 		mapAssets.put(asset.getId(), asset.getAssetType());
 		for (Relation r : asset.getRelations()) {
 			Asset targetAsset = r.getTargetAsset();
 			if (!mapAssets.containsKey(targetAsset.getId()))
 				getAllAssetIds(mapAssets, targetAsset);
 		}// end for
 	}//end getAllAssetIds

	/** Called when do a metadata ingestion.
     *
     * @param validationMessages
     * @return true if exist at least one validation message with Type equal to Error
     */
    public static boolean validationFailed(List<TitleValidationMessage> validationMessages) {
        if (validationMessages != null) {
            for (int i=0; i < validationMessages.size(); i++) {
                TitleValidationMessage m = validationMessages.get(i);
                if (m.getType().equals(TitleValidationMessage.Type.Error)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Join the validation messages
     * @param validationMessages
     * @return A string concatenating all validation messages, separated by new line
     */
    public static String joinValidationMessages(List<TitleValidationMessage> validationMessages) {
        List<String> strMessages = new ArrayList<String>();
        for (TitleValidationMessage m : validationMessages) {
            strMessages.add(m.getMessage());
        }

        String message = TitlesService.join(strMessages, "\n");
        if (message != null && message.length() > (MAX_LENGTH-3)) {
            return new StringBuilder(message.substring(0, MAX_LENGTH-3)).append("...").toString();
        }

        return message;
    }
}
