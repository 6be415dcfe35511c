package com.sysavio.cms.content_trafficking.authorization.licensing;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * Tells whether planning (PMM schedules and jobs) and the provider portal are licensed, from the
 * properties of the Neptune licence. Only the value "true" grants a feature; without an installed
 * licence the Neptune licence manager throws InvalidLicenseException, which is passed on.
 */
@Stateless
@Local(IPlanningLicenseManager.class)
public class PlanningLicenseManager implements IPlanningLicenseManager {

    private static final String PMM_LICENSE = "PMMLicense";
    private static final String PROVIDER_PORTAL_LICENSE = "ProviderPortalLicense";
    private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

    private static final PlanningLicenseManager INSTANCE = new PlanningLicenseManager();

    /**
     * For callers outside the EJB container's reach (module provider, user callback).
     */
    public static PlanningLicenseManager getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isLicensed() throws InvalidLicenseException {
        return isTrue(getNeptuneLicenseManager().getProperty(PMM_LICENSE));
    }

    @Override
    public boolean isProviderPortalLicensed() throws InvalidLicenseException {
        return isTrue(getNeptuneLicenseManager().getProperty(PROVIDER_PORTAL_LICENSE));
    }

    /**
     * As in the other module providers, a licence that cannot be read counts as no RCS-only
     * deployment; the licence checks themselves still refuse.
     */
    public boolean isRCSOnlyDeployment() {
        try {
            return isTrue(getNeptuneLicenseManager().getProperty(RCS_ONLY_LICENSE));
        } catch (InvalidLicenseException e) {
            return false;
        }
    }

    private static boolean isTrue(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    private ILicenseManager getNeptuneLicenseManager() {
        return InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    }
}
