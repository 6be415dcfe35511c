/*
 * Declares the local EJB operations on Ownership entities: persist and merge, which may throw
 * ContractManagerValidationException, remove without a checked exception, and lookup by id, by
 * name or all together.
 */
package com.ericsson.service;

import com.ericsson.ejb.Ownership;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of OwnershipManager.
 */
@Local
public interface IOwnershipManager {

    public void persist(Ownership transientInstance) throws ContractManagerValidationException;

    public void remove(Ownership persistentInstance);

    public Ownership merge(Ownership detachedInstance) throws ContractManagerValidationException;

    public Ownership findById(long id);

    public List<Ownership> getAllOwnerships();

    public Ownership findByName(String name);

}
