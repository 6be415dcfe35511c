/*
 * Declares the local EJB operations on DistributionManagement entities: persist, merge, remove,
 * lookup by id and listing by license id. None of these methods declares a checked exception.
 */
package com.ericsson.service;

import com.ericsson.ejb.DistributionManagement;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of DistributionManagementManager.
 */
@Local
public interface IDistributionManagementManager {

    public void persist(final DistributionManagement transientInstance);

    public void remove(final DistributionManagement persistentInstance);

    public DistributionManagement merge(final DistributionManagement detachedInstance);

    public DistributionManagement findById(final long id);

    public List<DistributionManagement> findByLicense(final long licenseId);

}
