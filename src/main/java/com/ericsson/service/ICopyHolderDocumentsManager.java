package com.ericsson.service;

import com.ericsson.ejb.CopyHolderDocuments;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of CopyHolderDocumentsManager.
 */
@Local
public interface ICopyHolderDocumentsManager {

    public void persist(CopyHolderDocuments transientInstance);

    public void remove(CopyHolderDocuments persistentInstance);

    public CopyHolderDocuments merge(CopyHolderDocuments detachedInstance);

    public CopyHolderDocuments findById(long id);

    /**
     * Both lookups take primitive long ids, so callers must resolve a null id before calling.
     */
    public List<CopyHolderDocuments> findByCopyrightHolder(long copyrightHolderId);

}
