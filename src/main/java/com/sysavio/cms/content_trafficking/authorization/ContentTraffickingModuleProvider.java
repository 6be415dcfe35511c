/*
 * Builds the module list handed to the security subsystem from the pmm auth file, after first
 * checking the planning license. getModules returns an empty list for an RCS-only deployment and
 * skips external modules. It keeps license-gated modules only when the planning license is valid
 * and copies each module's permissions into BasicPermission entries tagged with the module name.
 * An InvalidLicenseException from either planning license check is logged, and the modules
 * collected up to that point are returned.
 */
package com.sysavio.cms.content_trafficking.authorization;

import com.sysavio.cms.content_trafficking.authorization.licensing.PlanningLicenseManager;
import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.auth.AuthorizationConfReader;
import com.sysavio.workflow.auth.Module;
import com.sysavio.workflow.auth.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Provides modules for the security subsystem, read from the pmm auth configuration. The Schedules and Jobs
 * modules are only returned when licensed, and the UserManagement permission only when the provider portal is licensed.
 */
public class ContentTraffickingModuleProvider implements IModuleProvider
{
	private static final String AUTH_FILE_NAME = "auth.xml";
	private static final String PMM_FOLDER_NAME = "pmm";
	private static Logger logger = Logger.getLogger(ContentTraffickingModuleProvider.class);
	/**
	 * Matched with case-sensitive equals in isLicenseRequiredForModule, so "schedules" in lower
	 * case would not count as gated.
	 */
	private static final String[] LICENSED_MODULE_NAMES = new String[] {"Schedules", "Jobs"};

	@Override
	public Collection<IModule> getModules()
	{
		Collection<IModule> modules = new ArrayList<IModule>();
		
		try
		{
			// An RCS-only deployment gets no modules at all, and the auth file is never read.
			if (PlanningLicenseManager.getInstance().isRCSOnlyDeployment())
			{
				return modules;
			}
			
			// Read once and applied to every module in the loop below.
			boolean isLicensed = PlanningLicenseManager.getInstance().isLicensed();
			
			IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
	
			File authFile = configReaderService.getFile(PMM_FOLDER_NAME, AUTH_FILE_NAME);
			
			Set<Module> pmmModules = AuthorizationConfReader.getInstance().read(authFile);
			
			for (Module module : pmmModules)
			{
				if (module.isExternal())
				{
					continue;
				}
				
				String moduleName = module.getName();
				
				// Example: with no license, a module named "Jobs" gives false || !true and is
				// skipped, while any name outside LICENSED_MODULE_NAMES passes.
				if (isLicensed || !isLicenseRequiredForModule(moduleName))
				{
					BasicModule basicModule = new BasicModule(moduleName, moduleName);
					
					Collection<Permission> authPermissions = module.getPermissions();
					
					for (Permission authPerm : authPermissions)
					{
						// isUserManagementLicensed turns its own InvalidLicenseException into
						// false, so a portal license error drops only this permission and does not
						// abort the whole loop.
						if (authPerm.getName().equalsIgnoreCase("UserManagement") && isUserManagementLicensed())
						{
							basicModule.getPermissions().add(new BasicPermission(authPerm.getName(), authPerm.getDisplayName(), moduleName));
						}
						/*
						 * UserManagement is handled above if licensed.  Otherwise, it should not be returned here
						 */
						else if (!authPerm.getName().equalsIgnoreCase("UserManagement"))
						{
							basicModule.getPermissions().add(new BasicPermission(authPerm.getName(), authPerm.getDisplayName(), moduleName));
						}
					}
					
					modules.add(basicModule);
				}
			}
		}
		catch (InvalidLicenseException e)
		{
			// The exception can also come from the isLicensed call, so the result may be empty or
			// partial rather than null.
			logger.error("Error while obtaining the license.", e);
		}
		return modules;		
	}

	/**
	 * Does a linear scan over the gated names; a null or unknown name returns false.
	 */
	public static boolean isLicenseRequiredForModule(String moduleName)
	{
		boolean requiresLicense = false;
		for (String licensedModule : LICENSED_MODULE_NAMES)
		{
			if (licensedModule.equals(moduleName))
			{
				requiresLicense = true;
				break;
			}
		}
		return requiresLicense;
	}

	private static boolean isUserManagementLicensed()
	{
		try
		{
			return PlanningLicenseManager.getInstance().isProviderPortalLicensed();
		}
		catch (InvalidLicenseException e)
		{
			return false;
		}
	}
}
