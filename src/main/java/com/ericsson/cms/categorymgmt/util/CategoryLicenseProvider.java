/*
 * Reports whether Category Manager is licensed by reading one property from an injected license
 * manager.
 */
package com.ericsson.cms.categorymgmt.util;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

public class CategoryLicenseProvider {
    private static final String CATEGORY_LICENSE = "CategoryManagerLicense"; //$NON-NLS-1$

    private final ILicenseManager neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class); //$NON-NLS-1$

    /**
     * Method to validate the License of category manager
     *
     */
	  public boolean isLicensed() throws InvalidLicenseException {

	    // isLicensed declares InvalidLicenseException, so it leaves to its callers any failure
	    // from this lookup.
	    String value = neptuneLicenseManager.getProperty(CATEGORY_LICENSE);
	           
	    // A missing or blank property means unlicensed, without attempting to parse it.
	    if (value == null || value.trim().isEmpty()) {               
	        return false;
	    } 
	    // Only a case-insensitive "true" returns true; for example "TRUE" gives true, while "yes"
	    // or "1" gives false.
	    return Boolean.parseBoolean(value);        
	  }
}
