package com.ericsson.service;

import com.ericsson.ejb.Field;

import java.util.List;

/**
 * Abstract definition of a field cache
 *
 */
public interface IFieldManagerCache {
    
    /**
     * Return list of value fields for a given contract id
     * @return
     */
    public List<Field> get(final String contractId);

    /**
     * Set the list of value fields for a given contract id
     */
    public void put(final String contractId, List<Field> fields);
    
    /**
     * clear the cache
     */
    public void clear();
}
