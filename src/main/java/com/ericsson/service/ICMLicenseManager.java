/*
 * Declares the licence operations of the local view: writes, lookups by id, name, deal and
 * external id, counting, two paging forms, linking titles and assets, and getActiveLicenses, which
 * maps a list of ids to a list of ids.
 */
package com.ericsson.service;

import com.ericsson.ejb.License;
import java.util.Date;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of CMLicenseManager.
 */
@Local
public interface ICMLicenseManager {

    /**
     * persist, remove, merge, addAssets and associateTitle declare
     * ContractManagerValidationException; the lookups declare none.
     */
    public void persist(final License transientInstance) throws ContractManagerValidationException;

    public void remove(final License persistentInstance) throws ContractManagerValidationException;

    public License merge(final License detachedInstance) throws ContractManagerValidationException;

    public License findById(final Long id);

    public License findByName(String name);

    public License getFullLicense(final Long key);

    public License getFullLicenseForXml(final Long key);

    public License getFullLicenseForIngest(final Long key);

    public License getFullLicenseForIngestByExternalId(final String key);

    public List<License> findByDealId(final Long dealId);

    public int count();

    public List<License> getAllLicenses();

    public List<License> getLicenses(final int start, final int length, final String sortProperty, final boolean isAscending);

    /**
     * Pages by start and count with filters instead of a sort property; it is the only method that
     * declares ContractManagerEntityNotFoundException.
     */
    public List<License> getLicenses(final int start, final int count, final Date modifiedAfter, final Long titleId, final String providerId, final Boolean active) throws ContractManagerEntityNotFoundException;

    public void addAssets(final long licenseId, final List<Long> titleIds) throws ContractManagerValidationException;

    public License associateTitle(final Long licenseId, final Long titleId) throws ContractManagerValidationException;

    public List<Long> getActiveLicenses(List<Long> licenseIds);

}
