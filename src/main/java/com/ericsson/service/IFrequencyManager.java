/*
 * Declares the local EJB operations on Frequency entities: persist, merge and remove, each of
 * which may throw ContractManagerValidationException, and lookup by id, by name or all together.
 */
package com.ericsson.service;

import com.ericsson.ejb.Frequency;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of FrequencyManager.
 */
@Local
public interface IFrequencyManager {

    public void persist(Frequency transientInstance) throws ContractManagerValidationException;

    public void remove(Frequency persistentInstance) throws ContractManagerValidationException;

    public Frequency merge(Frequency detachedInstance) throws ContractManagerValidationException;

    public Frequency findById(long id);

    public List<Frequency> getAllFrequencies();

    public Frequency findByName(String name);

}
