/*
 * Declares the contract-contact operations of the local view: writes, lookups by id or by
 * contract, and a sorted list for a contract key.
 */
package com.ericsson.service;

import com.ericsson.ejb.ContractContacts;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of ContractContactsManager.
 */
@Local
public interface IContractContactsManager {

    public void persist(final ContractContacts transientInstance) throws ContractManagerValidationException;

    /**
     * Unlike persist and merge, remove declares no checked exception.
     */
    public void remove(final ContractContacts persistentInstance);

    public ContractContacts merge(final ContractContacts detachedInstance) throws ContractManagerValidationException;

    public ContractContacts findById(long id);

    public List<ContractContacts> findByContract(final long contractId);

    public List<ContractContacts> getContractContacts(final Long contractKey, final String sortProperty, final boolean isAscending);

}
