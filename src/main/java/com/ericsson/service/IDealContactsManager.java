/*
 * Declares the deal-contact operations of the local view: writes, lookups by id or by deal, and a
 * sorted list for a deal key.
 */
package com.ericsson.service;

import com.ericsson.ejb.DealContacts;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of DealContactsManager.
 */
@Local
public interface IDealContactsManager {

    public void persist(DealContacts transientInstance) throws ContractManagerValidationException;

    /**
     * remove declares no checked exception, unlike persist and merge.
     */
    public void remove(DealContacts persistentInstance);

    public DealContacts merge(DealContacts detachedInstance) throws ContractManagerValidationException;

    public DealContacts findById(long id);

    public List<DealContacts> findByDeal(long dealId);

    public List<DealContacts> getDealContacts(Long dealKey, String sortProperty, boolean isAscending);

}
