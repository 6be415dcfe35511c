/*
 * Supplies the authorization system with a Reports module carrying a single View permission, or
 * with no modules when the license manager says the deployment is RCS-only. getModules checks the
 * license property first and builds the module only when that check returns false; display texts
 * come from Messages.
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
    
	/**
	 * If this lookup yields null, the call in isRCSOnlyDeployment throws, that exception is
	 * swallowed, and the deployment counts as not RCS-only.
	 */
	private ILicenseManager neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    
    @Override
	public Collection<IModule> getModules() {
		Collection<IModule> modules = new ArrayList<IModule>();
		if(isRCSOnlyDeployment()){
			return modules;
		}
		modules.add(buildReportsModule());
		return modules;
	}
	
	private IModule buildReportsModule(){
		String moduleName = "Reports";
		BasicModule reportsModule = new BasicModule(
				moduleName, 
				Messages.getString("ReportsModule.DisplayName"));
		
		List<IPermission> reportPermissions = reportsModule.getPermissions();
		// The permission carries the same moduleName used to create the module, which ties it to
		// that module.
		reportPermissions.add(new BasicPermission(
				"View", 
				Messages.getString("ReportsModule.Permissions.View"), moduleName));
		return reportsModule;
	}
	
	private boolean isRCSOnlyDeployment(){
		String property = "false";
		
		try {
			property = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
		} catch (Exception e) {
			// If the license manager is missing or not reachable, then the 
			// default value of false is used.
		}
		
		// Null, blank or any value other than a case-insensitive "true" counts as false; " TRUE "
		// is not trimmed before parsing, so it also yields false.
		if(property != null && !property.trim().isEmpty()){
			return Boolean.parseBoolean(property);
		} else {
			return false;
		}
	}

}
