/*
 * Publishes the Category Manager authorization module and its five permissions, but only when the
 * category license check passes. getModules asks a CategoryLicenseProvider whether the license is
 * on and, if so, builds the module with buildCategoryManagerModule. A license exception is logged
 * instead of thrown, so callers then get an empty collection. Display names come from Messages
 * lookups, while permission ids and the owning module name are fixed strings.
 */
package com.ericsson.cms.categorymgmt.authorization;

import com.ericsson.cms.categorymgmt.util.CategoryLicenseProvider;
import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.InvalidLicenseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class CategoryManagerModuleProvider implements IModuleProvider {

    private static final Logger logger = Logger.getLogger(CategoryManagerModuleProvider.class);

    /**
     * Created with each provider instance; its license manager is injected when this field is
     * built.
     */
    private final CategoryLicenseProvider categoryModule = new CategoryLicenseProvider();

    @Override
    public Collection<IModule> getModules() {
        // Starts empty and stays empty when unlicensed or when the check fails, so callers never
        // receive null.
        Collection<IModule> modules = new ArrayList<IModule>();

        try {
            if (categoryModule.isLicensed()) {
                modules.add(buildCategoryManagerModule());
            }
        } catch (InvalidLicenseException e) {
            // After the exception is logged, callers see the same result as an unlicensed install:
            // an empty module list.
            logger.error("Error in obtaining the license for Category Manager " + e.getLocalizedMessage(), e);
        }
        return modules;
    }

    /**
     * Builds a new module on each call and fills its permission list in place, so the returned
     * object already holds all five permissions.
     */
    private IModule buildCategoryManagerModule() {
        String moduleName = "CategoryManager"; //$NON-NLS-1$
        String displayName = Messages.getString("CategoryManagerModule.DisplayName"); //$NON-NLS-1$

        // create module object
        BasicModule module = new BasicModule(moduleName, displayName);

        // add permissions related to this module
        List<IPermission> permissions = module.getPermissions();

        displayName = Messages.getString("CategoryManagerModule.Permissions.View");
        // Each permission names moduleName as its owner, tying it back to "CategoryManager"; only
        // the display name is localized, the id is not.
        permissions.add(new BasicPermission("View", displayName, moduleName));

        displayName = Messages.getString("CategoryManagerModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));

        displayName = Messages.getString("CategoryManagerModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));

        displayName = Messages.getString("CategoryManagerModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));

        displayName = Messages.getString("CategoryManagerModule.Permissions.Target");
        // The permission id here is "TargetCategoryTitle", which differs from its message key
        // suffix "Target".
        permissions.add(new BasicPermission("TargetCategoryTitle", displayName, moduleName));

        return module;
    }
}
