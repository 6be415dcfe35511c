/*
 * Declares the contract-type operations of the local view; persist and merge declare
 * ContractManagerValidationException.
 */
package com.ericsson.service;

import com.ericsson.ejb.ContractType;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of ContractTypeManager.
 */
@Local
public interface IContractTypeManager {

    public void persist(final ContractType transientInstance) throws ContractManagerValidationException;

    /**
     * remove returns a boolean result and declares no checked exception.
     */
    public boolean remove(final ContractType persistentInstance);

    public ContractType merge(final ContractType detachedInstance) throws ContractManagerValidationException;

    public ContractType findById(long id);

    public List<ContractType> getAllContractTypes();

    public ContractType findByName(final String type);

}
