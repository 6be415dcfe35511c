/*
 * Supplies the authorization modules and permissions for content management, or none when the
 * license property IsRCSOnly is true. getModules() checks the license first and, unless it returns
 * early, builds five modules in a fixed order. Each module has a fixed name, a display name read
 * from Messages, and permissions whose display names also come from Messages keys. Every
 * permission repeats the name of the module it belongs to.
 */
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

public class ContentManagementModuleProvider implements IModuleProvider
{
   private static final String RCS_ONLY_LICENSE = "IsRCSOnly";
   /**
    * Resolved through InjectionUtil when the provider is constructed; errors from using it later
    * are absorbed in isRCSOnlyDeployment.
    */
   private ILicenseManager neptuneLicenseManager = InjectionUtil
         .injectInstance("cms/LicenseManager/local",ILicenseManager.class);
   
    @Override
    public Collection<IModule> getModules()
    {
       // A new mutable list is built on each call, so callers never share one collection.
       Collection<IModule> modules = new ArrayList<IModule>();
       
       // If RCS-only, do not show any of the CMS modules
       if (isRCSOnlyDeployment())
       {
          // The empty list is returned rather than null, so callers can iterate without a check.
          return modules;
       }
        // The order of these adds is the order callers see: assets, content classes, lookup keys,
        // metadata configuration, then custom fields.
        modules.add(buildAssetModule());
        modules.add(buildContentClassModule());
        modules.add(buildLookupKeyModule());
        modules.add(buildMetadataConfigModule());
        modules.add(buildCustomFieldsModule());
        return modules;
    }

    private IModule buildAssetModule()
    {
        String moduleName = "AssetManagement";
        String displayName = Messages.getString("AssetModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        // Permissions are appended to the list this module exposes.
        List<IPermission> permissions = module.getPermissions();

        displayName = Messages.getString("AssetModule.Permissions.View");
        // The first argument is the fixed permission name, which is not localized; only the
        // display name comes from Messages, and the third argument ties the permission to this
        // module.
        permissions.add(new BasicPermission("View", displayName, moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));

        return module;        
    }
   
    private IModule buildContentClassModule()
    {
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
    
    private IModule buildCustomFieldsModule()
    {
        // Unlike the other modules, this one has just two permissions, View and Administer.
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

    private IModule buildLookupKeyModule()
    {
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

        displayName = Messages.getString("LookupKeyModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));

        return module;
    }
    
    private IModule buildMetadataConfigModule()
    {
        String moduleName = "MetadataConfiguration";
        String displayName = Messages.getString("MetadataConfigurationModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        List<IPermission> permissions = module.getPermissions();

        displayName = Messages.getString("MetadataConfigurationModule.Permissions.View");
        // This module gets View, Create and Delete.
        permissions.add(new BasicPermission("View", displayName, moduleName));

        displayName = Messages.getString("MetadataConfigurationModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));


        displayName = Messages.getString("MetadataConfigurationModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));

        return module;
    }

    /**
     * Decides whether the deployment is IsRCSOnly; a missing, blank or unreadable property gives
     * false, so all modules are offered.
     */
    private boolean isRCSOnlyDeployment()
    {
       // This default stays in place when getProperty throws, because the exception is swallowed.
       String value = "false";
       try {
          value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
       } catch (Exception ignore) {}
       if (value != null && !value.trim().isEmpty())
       {
           // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives true
           // while "yes" or "1" give false.
           return Boolean.parseBoolean(value);
       }
       return false;
    }

}
