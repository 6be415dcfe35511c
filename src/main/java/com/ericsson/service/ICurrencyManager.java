/*
 * Declares the currency operations of the local view; persist, remove and merge each declare
 * ContractManagerValidationException, and the lookups declare none.
 */
package com.ericsson.service;

import com.ericsson.ejb.Currency;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of CurrencyManager.
 */
@Local
public interface ICurrencyManager {

    public void persist(Currency transientInstance) throws ContractManagerValidationException;

    public void remove(Currency persistentInstance) throws ContractManagerValidationException;

    public Currency merge(Currency detachedInstance) throws ContractManagerValidationException;

    public Currency findById(long id);

    public List<Currency> getAllCurrencies();

    /**
     * Looks up by name, alongside findById, which takes a primitive long id.
     */
    public Currency findByName(String name);

}
