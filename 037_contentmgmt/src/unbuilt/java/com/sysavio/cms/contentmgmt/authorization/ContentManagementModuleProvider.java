/*
 * Supplies the authorization layer with two modules, AssetManagement and AssetListManagement. Each
 * module carries the same four permissions: View, Create, Modify and Delete. getModules is the
 * entry point; it calls one private builder per module and collects the results. Each builder
 * reads the module's display name and each permission's display name from Messages, using keys
 * made of a module prefix and the permission name.
 */
package com.sysavio.cms.contentmgmt.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentManagementModuleProvider implements IModuleProvider {

    @Override
	public Collection<IModule> getModules() {
        // The order is fixed: the asset module comes first, then the asset list module, and
        // callers that iterate the result see them in that order.
        Collection<IModule> modules = new ArrayList<IModule>();
        modules.add(buildAssetModule());
        modules.add(buildAssetListModule());
        return modules;
    }

    /**
     * Builds up the AssetList Module and permissions needed to operate on it
     * 
     * @return
     */
    private IModule buildAssetListModule() {
        String moduleName = "AssetListManagement";
        String displayName = Messages.getString("AssetListModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);

        // Permissions are appended to the list that getPermissions returns, and the module is
        // returned without setting them again, so the code relies on that list being the one the
        // module holds.
        List<IPermission> permissions = module.getPermissions();

        displayName = Messages.getString("AssetListModule.Permissions.View");
        // Each permission gets the module name as its third argument, which ties it to this
        // module. The pair AssetListManagement and Modify matches the role string
        // AssetListManagement_Modify that TitleListExport requires.
        permissions.add(new BasicPermission("View",displayName,moduleName));

        displayName = Messages.getString("AssetListModule.Permissions.Create");
        permissions.add(new BasicPermission("Create",displayName,moduleName));

        displayName = Messages.getString("AssetListModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify",displayName,moduleName));

        displayName = Messages.getString("AssetListModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete",displayName,moduleName));

        return module;
    }

    /**
     * Builds up the Asset Module and permissions needed to operate on it
     * 
     * @return
     */
    private IModule buildAssetModule() {
        String moduleName = "AssetManagement";
        String displayName = Messages.getString("AssetModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);

        List<IPermission> permissions = module.getPermissions();

        displayName = Messages.getString("AssetModule.Permissions.View");
        // The asset module repeats the same four permission names as the asset list module but
        // uses its own message keys and module name, so the two sets stay distinct.
        permissions.add(new BasicPermission("View",displayName,moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Create");
        permissions.add(new BasicPermission("Create",displayName,moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify",displayName,moduleName));

        displayName = Messages.getString("AssetModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete",displayName,moduleName));

        return module;
    }
}
