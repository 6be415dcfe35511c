/*
 * Declares the deal-document operations of the local view: persist, remove, merge, and lookups by
 * id and by deal; none declares a checked exception.
 */
package com.ericsson.service;

import com.ericsson.ejb.DealDocuments;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of DealDocumentsManager.
 */
@Local
public interface IDealDocumentsManager {

    public void persist(DealDocuments transientInstance);

    public void remove(DealDocuments persistentInstance);

    public DealDocuments merge(DealDocuments detachedInstance);

    public DealDocuments findById(long id);

    public List<DealDocuments> findByDeal(long dealId);

}
