/*
 * Local EJB contract for asking whether planning and its provider portal are licensed.
 */
package com.sysavio.cms.content_trafficking.authorization.licensing;

import com.sysavio.neptune.licensing.InvalidLicenseException;

import javax.ejb.Local;

@Local
public interface IPlanningLicenseManager {
    /**
     * Callers must handle InvalidLicenseException as well as a false result.
     */
    boolean isLicensed() throws InvalidLicenseException;

    boolean isProviderPortalLicensed() throws InvalidLicenseException;
}
