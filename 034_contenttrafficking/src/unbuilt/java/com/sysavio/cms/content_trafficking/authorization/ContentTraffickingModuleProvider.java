/*
 * Builds the authorization modules from the authorization config file: each non-external config
 * module becomes a BasicModule holding BasicPermissions copied from its permissions. The planning
 * license is read once up front, and modules named in LICENSED_MODULE_NAMES are dropped when it is
 * not licensed. A UserManagement permission is kept only when the provider portal license check
 * returns true. If the planning license check throws, the error is logged and an empty list is
 * returned.
 */
package com.sysavio.cms.content_trafficking.authorization;

import com.sysavio.cms.content_trafficking.authorization.licensing.PlanningLicenseManager;
import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.watchpoint.pmm.util.AuthConfigHelper;
import com.sysavio.workflow.auth.AuthorizationConfReader;
import com.sysavio.workflow.auth.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class ContentTraffickingModuleProvider implements IModuleProvider {

    private static Logger logger = Logger.getLogger(ContentTraffickingModuleProvider.class);
    /**
     * Matched exactly and case-sensitively against config module names in
     * isLicenseRequiredForModule.
     */
    private static final String [] LICENSED_MODULE_NAMES = new String[] {"Schedules", "Jobs"};

    @SuppressWarnings("unchecked")
	@Override
    public Collection<IModule> getModules() {
        ArrayList<IModule> modules = new ArrayList<IModule>();
        try {

            //get modules and permissions from the authorization config file
            boolean isLicensed = PlanningLicenseManager.getInstance().isLicensed();
            File authFile = AuthConfigHelper.getAuthConfigFile();
            Set<com.sysavio.workflow.auth.Module> pmmModules = AuthorizationConfReader.getInstance().read(authFile);
            //now convert everything into locel modules and permissions
            Iterator<com.sysavio.workflow.auth.Module> iterator = pmmModules.iterator();
            while (iterator.hasNext()) {
                com.sysavio.workflow.auth.Module module = iterator.next();
                if (module.isExternal()) {
                    //convert everything that is not external module
                    continue;
                }
                String moduleName = module.getName();
                //Skip modules that require a license if feature is not licensed
                if (!isLicensed && isLicenseRequiredForModule(moduleName)) {
                    continue;
                }

                // Both constructor arguments are the config module name.
                BasicModule module1 = new BasicModule(moduleName, moduleName);


                Collection<Permission> authPermissions = module.getPermissions();
                for (Permission authPerm : authPermissions) {
                    // The name comparison ignores case, so "usermanagement" also matches, and the
                    // license is checked again for each such permission; when it is not licensed
                    // neither branch runs and the permission is dropped.
                    if ("UserManagement".equalsIgnoreCase(authPerm.getName()) //user management is a permission in the authorization config
                            && isUserManagementLicensed()) {

                        module1.getPermissions().add(new BasicPermission(authPerm.getName(), authPerm.getDisplayName(), moduleName));
                        continue;
                    } else if (!"UserManagement".equalsIgnoreCase(authPerm.getName())) {
                        module1.getPermissions().add(new BasicPermission(authPerm.getName(), authPerm.getDisplayName(), moduleName));
                    }
                }
                // Added even when every permission was filtered out, leaving the module with none.
                modules.add(module1);
            }

        } catch (InvalidLicenseException e) {
            logger.error("Error while obtaining the license.", e);
        }

        return modules;
    }

	/**
	 * Case-sensitive lookup: "Jobs" needs a license but "jobs" does not; a null name matches
	 * nothing and returns false.
	 */
	public static boolean isLicenseRequiredForModule(String moduleName) {
		boolean requiresLicense = false;
		for (String licensedModule : LICENSED_MODULE_NAMES) {
			if (licensedModule.equals(moduleName)) {
				requiresLicense = true;
				break;
			}
		}
		return requiresLicense;
	}
	
    /**
     * Any InvalidLicenseException counts as not licensed, so only the UserManagement permission is
     * left out and getModules carries on.
     */
    private static boolean isUserManagementLicensed() {
        try {
            return PlanningLicenseManager.getInstance().isProviderPortalLicensed();
        } catch (InvalidLicenseException e) {
            logger.warn("Exception in getting management licensed. ", e);
            return false;
        }
    }
}
