/*
 * Declares the local EJB operations on Platform entities: persist, merge and remove, lookup by id
 * or by name, listing all platforms, and a paged, sorted listing next to a count.
 */
package com.ericsson.service;

import com.ericsson.ejb.Platform;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of PlatformManager.
 */
@Local
public interface IPlatformManager {

    public void persist(Platform transientInstance) throws ContractManagerValidationException;

    public void remove(Platform persistentInstance);

    public Platform merge(Platform detachedInstance) throws ContractManagerValidationException;

    public Platform findById(long id);

    public List<Platform> getAllPlatforms();

    /**
     * start and length pick the slice to return, and sortProperty with isAscending set its order.
     */
    public List<Platform> getPlatforms(int start, int length, String sortProperty, boolean isAscending);

    public int count();

    public Platform findByName(String name);

}
