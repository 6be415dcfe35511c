/*
 * Declares the local EJB operations on LicenseDocuments entities: persist, merge and remove with
 * no checked exceptions, lookup by id, and listing of the documents of one license id.
 */
package com.ericsson.service;

import com.ericsson.ejb.LicenseDocuments;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of LicenseDocumentsManager.
 */
@Local
public interface ILicenseDocumentsManager {

    public void persist(LicenseDocuments transientInstance);

    public void remove(LicenseDocuments persistentInstance);

    public LicenseDocuments merge(LicenseDocuments detachedInstance);

    public LicenseDocuments findById(long id);

    public List<LicenseDocuments> findByLicense(long licenseId);

}
