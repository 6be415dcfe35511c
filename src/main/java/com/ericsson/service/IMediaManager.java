/*
 * Declares the local EJB operations on Media entities: persist and merge, which may throw
 * ContractManagerValidationException, remove, and lookup by id, by name or all together.
 */
package com.ericsson.service;

import com.ericsson.ejb.Media;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of MediaManager.
 */
@Local
public interface IMediaManager {

    public void persist(Media transientInstance) throws ContractManagerValidationException;

    public void remove(Media persistentInstance);

    public Media merge(Media detachedInstance) throws ContractManagerValidationException;

    public Media findById(long id);

    public Media findByName(String name);

    public List<Media> getAllMedias();
}
