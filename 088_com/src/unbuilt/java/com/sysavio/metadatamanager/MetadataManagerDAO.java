/*
 * Declares the data access contract for assets identified by TTVId. It covers storing, reading and
 * removing assets, resolving relations between copies and originals, and listing field names. The
 * getCurrentSession method gives callers the underlying Hibernate session.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public interface MetadataManagerDAO {

    public Asset saveAsset(Asset a) throws MetadataException;

    public Asset getAsset(TTVId id, boolean isForReadOnly, boolean filterRevisions) throws SearchException;

    public Asset getDeletedAsset(TTVId id, boolean filterRevisions) throws SearchException;

    /**
     * Adds a revision number to the earlier overload and may also throw InvalidRevisionException.
     */
    public Asset getAsset(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions) throws InvalidRevisionException, SearchException;

    /**
     * Takes the same arguments as the overload above but is a separate method; only its name
     * distinguishes the two.
     */
    public Asset getAssetFromCurrentSession(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions) throws InvalidRevisionException, SearchException;

    public void delete(Asset a) throws SearchException;

    /**
     * Maps one id to the ids of its copies, while getOriginalAssetId maps a copy id back to one
     * original id.
     */
    public Collection<TTVId> getAssetCopyIds(TTVId id);

    public TTVId getOriginalAssetId(TTVId copyID);

    public Map<String, List<String>> getAllCustomFieldNames();

    public void validateAssetKeys(Asset a) throws MetadataException;

	public Set<String> getAllIndexedSpecFields() throws MetadataException;

    public Session getCurrentSession();
}
