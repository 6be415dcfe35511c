/*
 * Contract for reading title assets and managing their files by lookup key. It covers creating
 * original or derived files, setting a file's key from a prefix, finding or filtering files by
 * key, and refreshing an asset from file metadata.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

import java.util.Collection;
import java.util.Set;

/**
 * The assets of titles and their files with lookup keys.
 */
public interface ITitleAssetManager {

	Asset getAsset(Long assetID);

	File createOriginalFile();

	File createDerivedFile();

	Set<String> getFileLookupKeys(Asset asset);

	String getFileLookupKey(File file);

	File getFileWithLookupKey(Asset asset, String key);

	Collection<File> getFilesWithoutLookupKey(Asset asset);

	void filterFiles(Asset asset, Set<String> lookupKeys);

	void filterFiles(Asset asset, String key);

	void setLookupKey(File file, String keyPrefix);

	void updateWithFileMetadata(Asset asset, String keyPrefix) throws MetadataException;
}
