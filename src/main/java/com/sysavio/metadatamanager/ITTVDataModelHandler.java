package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;

/**
 * Interface for MetadataManagerImpl Metadata helper methods which provide centralised 'Asset' Dao support services.
 */
public interface ITTVDataModelHandler {
    /**
     * Add or Update an Asset in the TV Metadata database.
     *
     * @param asset        the asset to store.
     * @param disableCache <code>false</code> if you would like to ask the cache for latest revision data of an asset tree, otherwise <code>true</code>.
     * @return the Asset that was saved.
     * @throws MetadataException if there is an error saving the asset.
     */
    Asset saveAsset(Asset asset, boolean disableCache) throws MetadataException;

    /**
     * Add or Update an Asset in the TV Metadata database.
     *
     * @param asset              the asset to store.
     * @param xmlQaName          UUID of the QaRecord Entry in the QaManager or null.
     * @param xmlQaAuthor        Author of the QaRecord Entry in the QaManager or null.
     * @param xmlQaComment       Comment of the QaRecord Entry in the QaManager or null.
     * @param modifyChronicleLog Whether the entry is to be chronicled.
     * @return the Asset that was saved.
     * @throws MetadataException if there is an error saving the asset.
     */
    Asset saveAsset(Asset asset, String xmlQaName, String xmlQaAuthor, String xmlQaComment, boolean modifyChronicleLog) throws MetadataException;

    /**
     * Get an Asset by its TTVId.
     *
     * @param id the TTVId.
     * @return the Asset with the given TTVId.
     * @throws SearchException if there is an error getting the asset.
     */
    Asset getAsset(TTVId id) throws SearchException;

    /**
     * Get an Asset by the Asset id.
     *
     * @param dbId the Asset id.
     * @return the Asset with the given TTVId.
     * @throws SearchException if there is an error getting the asset.
     */
    Asset getAsset(Long dbId) throws SearchException;

    /**
     * Get an Asset with all of its relationships, including the deleted ones.
     *
     * @param id the TTVId.
     * @return the Asset with the given TTVId.
     * @throws SearchException if there is an error getting the asset.
     */
    Asset getAssetWithDeletedRelationships(TTVId id) throws SearchException;

    /**
     * Get an Asset by its TTVId and revision number.
     *
     * @param id             the TTVId.
     * @param revisionNumber the revision number.  A revision number of 0 is the latest revision number.
     * @return the Asset with the given TTVId.
     * @throws SearchException if there is an error getting the asset.
     */
    Asset getAsset(TTVId id, String revisionNumber) throws SearchException;

    /**
     * Returns the revision records kept for the asset with the given TTVId. Errors while reading
     * them are reported as SearchException.
     */
    List<RootAssetRevision> getRevisions(TTVId id) throws SearchException;

    /**
     * Delete the given asset.
     *
     * @param asset the asset to delete.
     * @throws SearchException if there is an error deleting the asset.
     */
    void delete(Asset asset) throws SearchException;

}
