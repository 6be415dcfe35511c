/*
 * Declares the local EJB operations on MetaFormat entities: persist and merge, which may throw
 * ContractManagerValidationException, remove without a checked exception, and lookup by id, by
 * name or all together.
 */
package com.ericsson.service;

import com.ericsson.ejb.MetaFormat;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of MetaFormatManager.
 */
@Local
public interface IMetaFormatManager {

    public void persist(MetaFormat transientInstance) throws ContractManagerValidationException;

    public void remove(MetaFormat persistentInstance);

    public MetaFormat merge(MetaFormat detachedInstance) throws ContractManagerValidationException;

    public MetaFormat findById(long id);

    public MetaFormat findByName(String name);

    public List<MetaFormat> getAllMetaFormats();
}
