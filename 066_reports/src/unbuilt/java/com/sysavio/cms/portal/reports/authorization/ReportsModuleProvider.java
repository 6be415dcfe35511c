/*
 * Supplies the permission modules that roles can be granted. getModules checks the license first:
 * on a CMS Compact license it returns an empty collection, and otherwise it returns one module
 * built by buildReportsModule. That module is named Reports and holds a single View permission,
 * with localized display names taken from Messages.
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
    /**
     * Looked up once, when the provider is constructed, and consulted on every getModules call.
     */
    private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);

    public ReportsModuleProvider() {
    }

    public Collection<IModule> getModules() {
        // Modules represent collections of related permissions that can be selected for individual roles.
        // The reports module is not offered on a CMS Compact license.
        Collection<IModule> modules = new ArrayList<IModule>();
        // Returns the empty collection rather than null, so callers can always iterate the result.
        if(neptuneLicenseManager.isCMSCompact()){
            return modules;
        }
        modules.add(buildReportsModule());
        
        return modules;
    }
    
    private IModule buildReportsModule() {
        String moduleName = "Reports";
        String displayName = Messages.getString("ReportsModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        
        // Add Reports permissions
        List<IPermission> permissions = module.getPermissions();
        displayName = Messages.getString("ReportsModule.Permissions.View");
        // The permission is passed the module name again, so it names the Reports module as its
        // owner.
        permissions.add(new BasicPermission("View", displayName, moduleName));
        
        return module;
    }
}
