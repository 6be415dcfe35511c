/*
 * Declares the local EJB operations on LicenseType entities: persist, merge, remove, lookup by id
 * or by type name, and listing all of them.
 */
package com.ericsson.service;

import com.ericsson.ejb.LicenseType;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of LicenseTypeManager.
 */
@Local
public interface ILicenseTypeManager {

    public void persist(LicenseType transientInstance) throws ContractManagerValidationException;

    /**
     * remove returns a boolean, while persist and merge report problems by throwing
     * ContractManagerValidationException.
     */
    public boolean remove(LicenseType persistentInstance);

    public LicenseType merge(LicenseType detachedInstance) throws ContractManagerValidationException;

    public LicenseType findById(long id);

    public List<LicenseType> getAllLicenseTypes();

    public LicenseType findByName(String type);

}
