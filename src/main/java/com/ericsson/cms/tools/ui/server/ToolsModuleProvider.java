/*
 * Declares the authorization module "Tools" for the server-side permission system. It has a single
 * "View" permission, and the display texts for both come from the Messages bundle.
 */
package com.ericsson.cms.tools.ui.server;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ToolsModuleProvider implements IModuleProvider
{

    @Override
    public Collection<IModule> getModules()
    {
        Collection<IModule> modules = new ArrayList<IModule>();
        modules.add(buildAssetModule());
        return modules;
    }

    private IModule buildAssetModule()
    {
        // The same module name is given to the module and to the permission, which ties the
        // permission to this module.
        String moduleName = "Tools";
        String displayName = Messages.getString("Tools.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        
        // The permission is registered by adding it to the list obtained from the module rather
        // than through a setter.
        List<IPermission> permissions = module.getPermissions();
        
        displayName = Messages.getString("Tools.Permissions.View");
        permissions.add(new BasicPermission("View", displayName, moduleName));
     
        return module;
    }

}
