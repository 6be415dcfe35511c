/*
 * Declares the local EJB operations on Language entities: persist and merge, which may throw
 * ContractManagerValidationException, remove, and lookup by id, by name or all together.
 */
package com.ericsson.service;

import com.ericsson.ejb.Language;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of LanguageManager.
 */
@Local
public interface ILanguageManager {

    public void persist(Language transientInstance) throws ContractManagerValidationException;

    public void remove(Language persistentInstance);

    public Language merge(Language detachedInstance) throws ContractManagerValidationException;

    public Language findById(long id);

    public Language findByName(String name);

    public List<Language> getAllLanguages();
}
