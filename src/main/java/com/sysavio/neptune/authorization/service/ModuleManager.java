/*
 * registerModules runs once after the singleton is built at startup, after the configuration
 * service. For each provider it passes each declared module to register. register reads the stored
 * module and its permissions with getModule, then inserts or updates the module row and inserts or
 * updates each permission by name. register only inserts and updates, so stored permissions that a
 * provider no longer declares stay in place. The read methods build Module objects with mapModule
 * and attach their permissions with getPermissions.
 */
package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.RealmJdbc;
import com.sysavio.neptune.util.ServiceProviders;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * The permission modules (CMS_MODULE, CMS_PERMISSION). When the application starts, each
 * IModuleProvider found by ServiceLoader declares its modules, which are added with their
 * permissions, and the role Administrator is granted every permission.
 */
@Singleton
@Startup
@DependsOn("Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@Local(IModuleManager.class)
public class ModuleManager implements IModuleManager {

    private static final Logger logger = Logger.getLogger(ModuleManager.class);

    public static final String ADMINISTRATOR_ROLE = "Administrator";

    private static final String MODULE_COLUMNS = "M.MODULEID, M.MODULENAME, M.DISPLAYNAME, M.DISPLAYKEY, M.COMPONENTID, M.PROVIDERCLASSNAME";
    private static final String SELECT_MODULES = "SELECT " + MODULE_COLUMNS + " FROM CMS_MODULE M ORDER BY M.MODULENAME";
    private static final String SELECT_MODULE = "SELECT " + MODULE_COLUMNS + " FROM CMS_MODULE M WHERE M.MODULENAME = ?";
    private static final String SELECT_PERMISSIONS = "SELECT PERMISSIONID, PERMISSIONNAME, DISPLAYNAME FROM CMS_PERMISSION"
            + " WHERE MODULEID = ? ORDER BY PERMISSIONID";
    private static final String INSERT_MODULE = "INSERT INTO CMS_MODULE (MODULENAME, DISPLAYNAME, PROVIDERCLASSNAME) VALUES (?, ?, ?)";
    private static final String UPDATE_MODULE = "UPDATE CMS_MODULE SET DISPLAYNAME = ?, PROVIDERCLASSNAME = ? WHERE MODULEID = ?";
    private static final String INSERT_PERMISSION = "INSERT INTO CMS_PERMISSION (PERMISSIONNAME, DISPLAYNAME, MODULEID) VALUES (?, ?, ?)";
    private static final String UPDATE_PERMISSION = "UPDATE CMS_PERMISSION SET DISPLAYNAME = ? WHERE PERMISSIONID = ?";
    /**
     * Pairs the role of the given name with every permission. The NOT EXISTS clause skips pairs
     * already present, so running this at each start adds only missing grants. If no role has that
     * name, nothing is inserted.
     */
    private static final String GRANT_ADMINISTRATOR = "INSERT INTO CMS_ROLEPERMISSIONS (ROLEID, PERMISSIONID)"
            + " SELECT R.ROLEID, P.PERMISSIONID FROM CMS_ROLE R, CMS_PERMISSION P WHERE R.ROLE_NAME = ?"
            + " AND NOT EXISTS (SELECT 1 FROM CMS_ROLEPERMISSIONS X WHERE X.ROLEID = R.ROLEID AND X.PERMISSIONID = P.PERMISSIONID)";

    @PostConstruct
    public void registerModules() {
        for (IModuleProvider provider : ServiceProviders.load(IModuleProvider.class)) {
            try {
                Collection<IModule> modules = provider.getModules();
                if (modules == null) {
                    continue;
                }
                for (IModule module : modules) {
                    // The provider's class name is stored with each module it declares.
                    register(module, provider.getClass().getName());
                }
            } catch (RuntimeException e) {
                // A provider that throws is logged and skipped. Rows written for its earlier
                // modules are not undone here, and later providers still run.
                logger.error("The modules of " + provider.getClass().getName() + " could not be added", e);
            }
        }
        // This runs after every provider is processed, so it covers permissions inserted during
        // this start. The count is the number of rows inserted.
        int granted = RealmJdbc.update(GRANT_ADMINISTRATOR, ADMINISTRATOR_ROLE);
        logger.info("Role " + ADMINISTRATOR_ROLE + " granted " + granted + " new permissions");
    }

    @Override
    public List<Module> getModules() {
        // Each module costs one more query for its permissions.
        List<Module> modules = RealmJdbc.query(SELECT_MODULES, ModuleManager::mapModule);
        for (Module module : modules) {
            module.setPermissions(getPermissions(module));
        }
        return modules;
    }

    @Override
    public Module getModule(String moduleName) {
        Module module = RealmJdbc.queryOne(SELECT_MODULE, ModuleManager::mapModule, moduleName);
        if (module != null) {
            module.setPermissions(getPermissions(module));
        }
        return module;
    }

    private void register(IModule declared, String providerClassName) {
        // Modules are matched by name, and this call also loads the module's current permissions
        // for matching below.
        Module module = getModule(declared.getName());
        Long moduleId;
        if (module == null) {
            // The generated "moduleid" key is needed because the permission rows reference it.
            moduleId = RealmJdbc.insert(INSERT_MODULE, "moduleid", declared.getName(), declared.getDisplayName(),
                    providerClassName);
            logger.info("Module " + declared.getName() + " added by " + providerClassName);
        } else {
            moduleId = module.getId();
            // The display name and provider class are overwritten, so when two providers declare
            // the same module name, the last one registered is stored.
            RealmJdbc.update(UPDATE_MODULE, declared.getDisplayName(), providerClassName, moduleId);
        }
        // For a new module, there are no existing permissions to compare, so every declared
        // permission is inserted.
        List<Permission> existing = module == null ? null : module.getPermissions();
        for (IPermission permission : declared.getPermissions()) {
            Permission found = null;
            if (existing != null) {
                for (Permission p : existing) {
                    // Names are compared exactly, case included. The loop does not break, so with
                    // duplicate stored names the last match is updated.
                    if (p.getName().equals(permission.getName())) {
                        found = p;
                    }
                }
            }
            if (found == null) {
                // An undeclared-before name gets a new row; a known one only has its display name
                // refreshed.
                RealmJdbc.update(INSERT_PERMISSION, permission.getName(), permission.getDisplayName(), moduleId);
            } else {
                RealmJdbc.update(UPDATE_PERMISSION, permission.getDisplayName(), found.getId());
            }
        }
    }

    private static List<Permission> getPermissions(Module module) {
        // Each permission gets a link back to the Module it was read for.
        return RealmJdbc.query(SELECT_PERMISSIONS, r -> {
            Permission permission = new Permission();
            permission.setId(r.getLong(1));
            permission.setName(r.getString(2));
            permission.setDisplayName(r.getString(3));
            permission.setModule(module);
            return permission;
        }, module.getId());
    }

    private static Module mapModule(ResultSet r) throws SQLException {
        Module module = new Module();
        module.setId(r.getLong(1));
        module.setName(r.getString(2));
        module.setDisplayName(r.getString(3));
        module.setDisplayKey(r.getString(4));
        // getLong returns 0 for SQL NULL, so wasNull is checked to keep a missing component id as
        // null instead of 0.
        long componentId = r.getLong(5);
        module.setComponentId(r.wasNull() ? null : componentId);
        module.setProviderClassName(r.getString(6));
        return module;
    }
}
