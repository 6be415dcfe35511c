/*
 * Reports whether the scheduler is licensed by reading one property from the license manager
 * looked up by JNDI name. A missing or blank property counts as licensed.
 */
package com.ericsson.cms.scheduler.authorization;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import javax.ejb.Stateless;

@Stateless
public class SchedulerLicenseManager implements ISchedulerLicenseManager
{
    private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";
    
    private ILicenseManager neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local",ILicenseManager.class);

    @Override
    public boolean isLicensed() throws InvalidLicenseException {
        String value = neptuneLicenseManager.getProperty(SCHEDULER_LICENSE_KEY);
        if ( value == null || value.trim().isEmpty()) {
            return true;
        } else {
            // Boolean.parseBoolean is given the untrimmed value, and only the text "true" in any
            // case yields true; any other non-blank text means unlicensed.
            return Boolean.parseBoolean( value );
        }
    }    
}
