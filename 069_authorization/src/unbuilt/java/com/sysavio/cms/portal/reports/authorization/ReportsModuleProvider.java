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

/**
 * Provides access to installed report modules and their permissions.
 */
public class ReportsModuleProvider implements IModuleProvider 
{
	private ILicenseManager neptuneLicenseManager;

	
	/**
	 * Constructor.
	 */
	public ReportsModuleProvider()
	{
		neptuneLicenseManager = (ILicenseManager)InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
	}

	
	/**
	 * Returns all IModule objects, none when the license is CMS Compact.
	 * 
	 * @return Collection of IModule objects.
	 */
	public Collection<IModule> getModules()
	{
		// A new list is built on every call, so each caller gets its own collection.
		Collection<IModule> modules = new ArrayList<IModule>();
		
		// A CMS Compact license yields an empty collection rather than null, so callers can
		// iterate without checks.
		if( neptuneLicenseManager.isCMSCompact() )
			return modules;

		IModule module = buildReportsModule();
		modules.add(module);
		
		return modules;
	}

	
	/**
	 * Builds the Reports module with its View permission.
	 */
	private IModule buildReportsModule()
	{
		String moduleName = "Reports";
		String displayName = Messages.getString("ReportsModule.DisplayName");
		BasicModule module = new BasicModule(moduleName, displayName);
		List<IPermission> permissions = module.getPermissions();
		
		displayName = Messages.getString("ReportsModule.Permissions.View");
		// Only the display text is localized; "View" and the module name "Reports" stay fixed and
		// tie this permission to the module.
		permissions.add( new BasicPermission("View", displayName, moduleName) );
		
		return module;
	}

	
}
