/*
 * Declares the contract-document operations of the local view: persist, remove, merge, and lookups
 * by id and by contract; none declares a checked exception.
 */
package com.ericsson.service;

import com.ericsson.ejb.ContractDocuments;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of ContractDocumentsManager.
 */
@Local
public interface IContractDocumentsManager {

    public void persist(final ContractDocuments transientInstance);

    public void remove(final ContractDocuments persistentInstance);

    public ContractDocuments merge(final ContractDocuments detachedInstance);

    public ContractDocuments findById(long id);

    public List<ContractDocuments> findByContract(final long contractId);

}
