/*
 * Supplies the authorization framework with a Reports module that carries a single View
 * permission. If the license marks the deployment as RCS-only, no modules are offered. The license
 * manager is obtained through InjectionUtil when the provider is constructed, and getModules
 * consults it on every call.
 */
package com.sysavio.cms.portal.reports.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReportsModuleProvider implements IModuleProvider {
	private static final String RCS_ONLY_LICENSE = "IsRCSOnly";
	private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
	public Collection<IModule> getModules() 
	{
		Collection<IModule> modules = new ArrayList<IModule>();
		
		// An empty collection, not null, is returned for RCS-only deployments.
		if (isRCSOnlyDeployment()) 
		{
			return modules;
		}

		modules.add(buildReportsModule());
		return modules;
	}
	private IModule buildReportsModule() {
        String moduleName = "Reports";
        String displayName = Messages.getString("ReportsModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        List<IPermission> permissions = module.getPermissions();
        displayName = Messages.getString("ReportsModule.Permissions.View");
        // The permission refers to the module by its internal name "Reports", not by the localized
        // display name.
        permissions.add(new BasicPermission("View", displayName, moduleName));

        return module;
    }
	 private boolean isRCSOnlyDeployment()
	    {
	        String value = "false";
	        try
	        {
                // Any failure reading the license property is swallowed and value stays "false",
                // so a lookup error counts as a full deployment.
                value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
	        }
	        catch(Exception ex){}
	        // A null or blank value counts as false; otherwise parseBoolean accepts only "true" in
	        // any case, so "yes" or "1" also mean false.
	        if (value != null && !value.trim().isEmpty())
	              return Boolean.parseBoolean(value);
	        else
	        return false;
	    }
}
