/*
 * Declares the local EJB operations on LicenseDetails entities: persist, merge, remove, lookup by
 * id, and a single-result search that combines a provider, a title id, a delivery location, a
 * platform name and a device name.
 */
package com.ericsson.service;

import com.ericsson.ejb.LicenseDetails;
import javax.ejb.Local;

/**
 * Local view of LicenseDetailsManager.
 */
@Local
public interface ILicenseDetailsManager {

    public void persist(LicenseDetails transientInstance);

    public void remove(LicenseDetails persistentInstance);

    public LicenseDetails merge(LicenseDetails detachedInstance);

    public LicenseDetails findById(long id);

    /**
     * This is the only method here that declares ContractManagerValidationException. titleId is a
     * Long object, unlike the primitive id of findById.
     */
    public LicenseDetails findAEDetailsForTitle(String provider, Long titleId, String deliveryLocation, String platformName, String deviceName) throws ContractManagerValidationException;

}
