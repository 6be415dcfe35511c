/*
 * Registers the asset list management module with the authorization system, carrying View, Create,
 * Modify and Delete permissions whose display names come from localized messages. The module is
 * left out entirely when the license marks the deployment as RCS-only.
 */
package com.sysavio.cms.contentmgmt.titlelist.authorization;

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

public class TitleListManagementModuleProvider  implements IModuleProvider {
	
	private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

	/**
	 * Resolved by its JNDI name when the provider is constructed. It supplies the license property
	 * checked in isRCSOnlyDeployment.
	 */
	private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
	
	public TitleListManagementModuleProvider() {
		super();
	}

	public Collection<IModule> getModules() {
		Collection<IModule> modules = new ArrayList<IModule>();
		
		//if we are in RCS only deployment we don't want to show assetListManagementModule menu
		if (isRCSOnlyDeployment()) {
			// An empty collection means no asset list module or permissions are offered.
			return modules;
		}
		
	    modules.add(buildAssetListModule());

	    return modules;
	}

	private IModule buildAssetListModule() {
		String moduleName = "AssetListManagement";
		
		String displayName = Messages.getString("AssetListModule.DisplayName");
		BasicModule module = new BasicModule(moduleName, displayName);
		// The four permissions are added straight into the list the module returns. Each carries
		// its code, a localized label and the module name.
		List<IPermission> permissions = module.getPermissions();
		
	    displayName = Messages.getString("AssetListModule.Permissions.View");
		permissions.add( new BasicPermission("View", displayName, moduleName));
		
	    displayName = Messages.getString("AssetListModule.Permissions.Create");
		permissions.add( new BasicPermission("Create", displayName, moduleName));
		
	    displayName = Messages.getString("AssetListModule.Permissions.Modify");
		permissions.add( new BasicPermission("Modify", displayName, moduleName));
		
	    displayName = Messages.getString("AssetListModule.Permissions.Delete");
		permissions.add( new BasicPermission("Delete", displayName, moduleName));
	    
	    return module;
	}
	
	
	/**
	 * Checks if this is a RCS-only deployment and returns true if so.
	 * Returns false in other cases
	 */
	private boolean isRCSOnlyDeployment() {
		// Starts as "false" so that a failing license lookup, whose exception is swallowed, leaves
		// a non-RCS result.
		String value = "false";
		try {
			value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
		} catch (Exception ex) {
			
		}
		
		if(value != null && !value.trim().isEmpty()) {
			// Parsing ignores case, so "TRUE" counts as true, while any value other than "true"
			// returns false. A null or blank property also falls through to false.
			return Boolean.parseBoolean(value);	
		}
		
		return false;
	}
	
}
