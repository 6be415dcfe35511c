package com.sysavio.content.lookupkey.service;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Stores and reads lookup keys.
 */
public interface ILookupKeyManager extends Service {

	LookupKey get(long id);

	/**
	 * Creates the key when it has no id, else updates it.
	 * @throws LookupKeyValidationException when the name is missing or already used
	 */
	LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException;

	List<LookupKey> getLookupKeys();

	List<LookupKey> getLookupKeys(String sortByProperty, boolean isAscending);

	List<LookupKey> getLookupKeysByAssetType(String assetType);

	/**
	 * @return the number of keys deleted
	 */
	int delete(long lookupKeyId) throws LookupKeyValidationException;
}
