package com.sysavio.cms.contentmgmt.authorization;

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
 * The ContentManagementModuleProvider provides authorization modules and associated permissions for
 * the asset management, content class management, lookup key management, metadata configuration
 * and custom fields modules.
 * There is one subcase for which this class injects licensing library and checks the "IsRCSOnly" license property.
 * This is necessary because we do not want to register these modules and permissions to the registry for RCS-only deployments.
 */
public class ContentManagementModuleProvider implements IModuleProvider {

	/**
	 * Name of the license property whose value decides whether getModules returns any modules.
	 */
	private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

	/**
	 * The license manager is looked up once, when the provider is constructed, not on each
	 * getModules call.
	 */
	private ILicenseManager neptuneLicenseManager = (ILicenseManager)InjectionUtil.
			injectInstance("cms/LicenseManager/local", ILicenseManager.class);

    /**
     * Returns the modules exposed by this provider.
     *
     * @return the modules exposed by this provider.
     */
    public Collection<IModule> getModules() {
    	// RCS-only deployments get this empty collection, not null.
    	Collection<IModule> modules = new ArrayList<IModule>();
    	if(isRCSOnlyDeployment()) {
		//if this is an RCS-only deployment, no modules are provided
    		return modules;
    	}
        // Modules come back in this insertion order.
        modules.add(buildAssetModule());
        modules.add(buildContentClassModule());
        modules.add(buildLookupKeyModule());
        modules.add(buildMetadataConfigModule());
        modules.add(buildCustomFieldsModule());
        return modules;
    }

    /**
     * Builds the Asset Management module.
     * 
     * @return the Asset Management module.
     */
    private IModule buildAssetModule() {
        // The module name is passed to every permission below and ties each permission to this
        // module, so both must stay the same.
        String moduleName = "AssetManagement";
        String displayName = Messages.getString("AssetModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        List<IPermission> permissions = module.getPermissions();

        // Permission ids such as View are fixed strings; only display names are read from
        // Messages.
        displayName = Messages.getString("AssetModule.Permissions.View");
        permissions.add(new BasicPermission("View", displayName, moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));
        return module;
    }
    
    /**
     * Builds the Content Class Management module.
     * 
     * @return the Content Class Management module.
     */
    private IModule buildContentClassModule() {
        String moduleName = "ContentClassManagement";
        String displayName = Messages.getString("ContentClassModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        List<IPermission> permissions = module.getPermissions();

        displayName = Messages.getString("ContentClassModule.Permissions.View");
        permissions.add(new BasicPermission("View", displayName, moduleName));

        displayName = Messages.getString("ContentClassModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));

        displayName = Messages.getString("ContentClassModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));

        displayName = Messages.getString("ContentClassModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));
        return module;
    }
    
	/**
	 * Builds the Custom Fields Management module.
	 * 
	 * @return the Custom Fields Management module.
	 */
	private IModule buildCustomFieldsModule() {
		// Custom fields offer only View and Administer, not the Create, Modify and Delete set of
		// the other modules.
		String moduleName = "CustomFieldsAdministration";
		String displayName = Messages.getString("CustomFieldsModule.DisplayName");
		BasicModule module = new BasicModule(moduleName, displayName);
		List<IPermission> permissions = module.getPermissions();

		displayName = Messages.getString("CustomFieldsModule.Permissions.View");
		permissions.add(new BasicPermission("View", displayName, moduleName));

		displayName = Messages.getString("CustomFieldsModule.Permissions.Administer");
		permissions.add(new BasicPermission("Administer", displayName, moduleName));
		return module;
	}

    /**
     * Builds the Lookup Key Management module.
     * 
     * @return the Lookup Key Management module.
     */
    private IModule buildLookupKeyModule() {
        // Lookup keys have no Delete permission.
        String moduleName = "LookupKeyManagement";
        String displayName = Messages.getString("LookupKeyModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        List<IPermission> permissions = module.getPermissions();

        displayName = Messages.getString("LookupKeyModule.Permissions.View");
        permissions.add(new BasicPermission("View", displayName, moduleName));

        displayName = Messages.getString("LookupKeyModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));

        displayName = Messages.getString("LookupKeyModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));

        return module;
    }

    /**
     * Builds the Metadata Configuration module.
     *
     * @return the Metadata Configuration module.
     */
    private IModule buildMetadataConfigModule() {
            // Metadata configuration has View, Create and Delete, but no Modify.
            String moduleName = "MetadataConfiguration";
            String displayName = Messages.getString("MetadataConfigurationModule.DisplayName");
            BasicModule module = new BasicModule(moduleName, displayName);
            List<IPermission> permissions = module.getPermissions();

            displayName = Messages.getString("MetadataConfigurationModule.Permissions.View");
            permissions.add(new BasicPermission("View", displayName, moduleName));

            displayName = Messages.getString("MetadataConfigurationModule.Permissions.Create");
            permissions.add(new BasicPermission("Create", displayName, moduleName));
            
            displayName = Messages.getString("MetadataConfigurationModule.Permissions.Delete");
            permissions.add(new BasicPermission("Delete", displayName, moduleName));

            return module;
	}

	/**
	 * Checks the Neptune "CMS" ILicenseManager for the CMS specific license
	 * property IsRCSOnly.
	 * 
	 * @return true if the license marks this as an RCS-only deployment
	 */
	private boolean isRCSOnlyDeployment() {
		// The default is non-RCS, so a license lookup that throws still leads to all modules being
		// registered.
		String value="false";

		try {
			value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);

		} catch (Exception ex) {
			// ignoring any unexpected error here.
		}

		// A null or blank property value also means non-RCS.
		if (value != null && !value.trim().isEmpty()) {

			// Only "true" in any letter case, with no surrounding spaces, yields RCS-only; other
			// text such as "yes" gives false.
			return Boolean.parseBoolean(value);
		}
		return false;
	}
}
