/*
 * Declares the deal-type operations of the local view; persist and merge declare
 * ContractManagerValidationException.
 */
package com.ericsson.service;

import com.ericsson.ejb.DealType;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of DealTypeManager.
 */
@Local
public interface IDealTypeManager {

    public void persist(DealType transientInstance) throws ContractManagerValidationException;

    /**
     * remove reports its outcome as a boolean and declares no checked exception.
     */
    public boolean remove(DealType persistentInstance);

    public DealType merge(DealType detachedInstance) throws ContractManagerValidationException;

    public DealType findById(long id);

    public List<DealType> getAllDealTypes();

    public DealType findByName(String type);

}
