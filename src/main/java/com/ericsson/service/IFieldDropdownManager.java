/*
 * Declares the local EJB operations on FieldDropdown entities: persist, merge, remove, lookup by
 * id and listing by field id.
 */
package com.ericsson.service;

import com.ericsson.ejb.FieldDropdown;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of FieldDropdownManager.
 */
@Local
public interface IFieldDropdownManager {

    public void persist(final FieldDropdown transientInstance) throws ContractManagerValidationException;

    /**
     * Like persist and merge, remove declares ContractManagerValidationException, so callers must
     * catch or propagate it.
     */
    public void remove(final FieldDropdown persistentInstance) throws ContractManagerValidationException;

    public FieldDropdown merge(final FieldDropdown detachedInstance)throws ContractManagerValidationException;

    public FieldDropdown findById(final long id);

    public List<FieldDropdown> findByFieldId(final long id);

}
