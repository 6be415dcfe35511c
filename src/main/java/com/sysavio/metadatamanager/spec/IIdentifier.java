package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Map;

/**
 * The identifier of an asset in a specification: the specification's id values, the TTV xpaths
 * they are stored under, and the lookup of the stored asset they name.
 */
public interface IIdentifier {

	/**
	 * @return specification id path to id value
	 */
	Map<String, String> getSpecIdentifiers();

	void setSpecIdentifiers(Map<String, String> identifiers);

	/**
	 * @return specification id path to TTV xpath
	 */
	Map<String, String> getTTVPaths();

	boolean isValidIdentifier();

	Asset getAsset() throws SearchException;

	TTVId getAssetTTVId() throws SearchException;
}
