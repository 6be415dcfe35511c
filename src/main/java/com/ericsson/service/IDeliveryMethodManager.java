/*
 * Declares the local EJB operations on DeliveryMethod entities: persisting, merging and removing
 * them, and finding them by id, by name or all together.
 */
package com.ericsson.service;

import com.ericsson.ejb.DeliveryMethod;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of DeliveryMethodManager.
 */
@Local
public interface IDeliveryMethodManager {

    /**
     * Persist and merge may throw ContractManagerValidationException, while remove declares no
     * checked exception.
     */
    public void persist(DeliveryMethod transientInstance) throws ContractManagerValidationException;

    public void remove(DeliveryMethod persistentInstance);

    public DeliveryMethod merge(DeliveryMethod detachedInstance) throws ContractManagerValidationException;

    public DeliveryMethod findById(long id);

    public List<DeliveryMethod> getAllDeliveryMethods();

    public DeliveryMethod findByName(String name);

}
