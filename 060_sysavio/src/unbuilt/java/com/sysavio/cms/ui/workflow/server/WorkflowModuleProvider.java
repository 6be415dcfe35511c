/*
 * Reports the workflow application's authorization modules to the platform. getModules reads
 * auth.xml from the configured workflow directory and copies each module, with its permissions,
 * into platform BasicModule and BasicPermission objects. An RCS-only license short-circuits this
 * and yields no modules at all.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.auth.AuthorizationConfReader;
import com.sysavio.workflow.auth.Module;
import com.sysavio.workflow.auth.Permission;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Module Provider for Workflow Module 
 */
public class WorkflowModuleProvider implements IModuleProvider {

	private static final String AUTH_FILE_NAME = "auth.xml";
    private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

    // Cached license manager reference
    private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);

	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.authorization.service.IModuleProvider#getModules()
	 */
	@Override
	public Collection<IModule> getModules() {
		Collection<IModule> modules = new ArrayList<IModule>();

		// Returns an empty list, not null, so callers can iterate the result without a check.
		if(isRCSOnlyDeployment()) {
		    return modules;
		}
		
		// The directory comes from the WorkflowApp.ConfigPath application property.
		File file = new File(getDirectory(), AUTH_FILE_NAME);

		Set<Module> workflowModules = AuthorizationConfReader
				.getInstance().read(file);
		
		for (Module module : workflowModules) {
            String moduleName = module.getName();

			BasicModule basicModule = new BasicModule(moduleName, module.getDisplayName());

			Collection<Permission> permissions = module.getPermissions();
			// Each copied permission records the name of the module that owns it.
			for (Permission permission : permissions)
				basicModule.getPermissions().add(
						new BasicPermission(permission.getName(),
								permission.getDisplayName(), moduleName));

			modules.add(basicModule);
		}

		return modules;
	}

	private String getDirectory() {
		try {
			return ApplicationProperties.getInstance().getProperty("WorkflowApp.ConfigPath");
		} catch (IOException e) {
			// A failure to read application properties is rethrown unchecked, so getModules fails
			// instead of returning a partial list.
			throw new RuntimeException(e);
		}
	}

	/**
	 * True only when the license property parses as true, case-insensitively. A null or blank
	 * value gives false, and so does any exception from the license manager, because the catch
	 * leaves the default "false" in place. A value such as "yes" also gives false.
	 */
	private boolean isRCSOnlyDeployment() {
        String value = "false";

        try {
                        value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
        } catch (Exception e) {
        }

        if (value == null || value.trim().isEmpty()) {
            return false;
        }

        return Boolean.parseBoolean(value);
    }
}
