package com.sysavio.cms.ui.workflow.server;

import com.sysavio.neptune.authorization.service.IModuleManager;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.IRoleValidityService;
import com.sysavio.neptune.rolemgmt.service.RoleValidationException;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.usermgmt.service.IUserValidityService;
import com.sysavio.neptune.usermgmt.service.UserValidationException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.List;

import javax.transaction.Transaction;

/**
 * Validates users and roles against the user task permissions: human resources must be able to perform tasks,
 * and the user task permissions of a role must respect their dependencies on each other.
 */
public class UserRoleValidityService implements IUserValidityService, IRoleValidityService {

    private static final String USER_TASK_MODULE = "UserTasks";

    private static final String PERFORM_TASK_PERMISSION = "PerformTask";
    private static final String PERFORM_OTHERS_TASK_PERMISSION = "PerformOthersTasks";
    private static final String ASSIGN_TASK_PERMISSION = "AssignTask";
    private static final String ASSIGN_TASK_TO_OTHERS_PERMISSION = "AssignTaskToOthers";

    /**
     * Users without a user name, or without a resource, always pass. Passing null as the updated
     * role checks the user's roles as they are stored.
     */
    @Override
    public void validate(User user) throws UserValidationException {
        // This is ok only if the user is not a human resource
        // or if the user is a human resource and has the Perform Task permission

        if (user.getUserName() != null) {
            Resource resource = getResourceByUser(user.getUserName());
            if (resource != null) {
                if (!hasPerformTaskPermission(user, null)) {
                    ModuleProxy proxy = new ModuleProxy(USER_TASK_MODULE);
                    // Display names are looked up only when the error is raised, falling back to
                    // the raw names.
                    throw new UserValidationException("The selected role must contain '" + proxy.getModuleName() + "' - '" + proxy.getPermissionName(PERFORM_TASK_PERMISSION) + "' permission.");
                }
            }
        }
    }

    /**
     * First rejects dropping Perform Task while a human resource holding this role would lose it
     * through all of its roles. Then it checks the dependencies between the user task permissions.
     * The first failure throws, so the second check is reached only if the first passes.
     */
    @Override
    public void validate(Role role) throws RoleValidationException {
        ModuleProxy moduleProxy = new ModuleProxy(USER_TASK_MODULE);

        // This updated role is ok only if it contains Perform Task permission
        // (Or there is no Resource associated to this Role/User)
        if (!hasPermission(role, USER_TASK_MODULE, PERFORM_TASK_PERMISSION)) {
            // go through users and check if the role that they have contains the permission
            List<Resource> res = getAllHumanResources();
            IUserManager userManager = getUserManager();
            for (Resource resource : res) {
                // get user by resource user name
                User user = userManager.getUser(resource.getUserName());
                // A resource whose user name matches no user is skipped.
                if (user != null) {
                    // if the updated role applies to this user
                    if (user.getRoles().contains(role)) {
                        // unless this or some other role has ths permission we have a problem
                        if (!hasPerformTaskPermission(user, role)) {
                            throw new RoleValidationException("This role must contain '" + moduleProxy.getModuleName() + "' - '" + moduleProxy.getPermissionName(PERFORM_TASK_PERMISSION) + "' permission.");
                        }
                    }
                }
            }
        }

        validateRolePermissions(role, moduleProxy);
    }

    /**
     * True if any of the user's roles grants Perform Task. A stored role equal to updatedRole is
     * swapped for updatedRole, so the pending permissions are checked instead of the stored ones.
     * A null updatedRole matches no role.
     */
    private boolean hasPerformTaskPermission(User user, Role updatedRole) {
        // need to check all the roles, but use the updated role if provided
        for (Role role : user.getRoles()) {
            if (role.equals(updatedRole)) {
                role = updatedRole;
            }
            if (hasPermission(role, USER_TASK_MODULE, PERFORM_TASK_PERMISSION)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on module name and permission name, not display names. A role with no permissions
     * never matches.
     */
    private boolean hasPermission(Role role, String module, String permission) {
        for (Permission permObj : role.getPermissions()) {
            if (module.equals(permObj.getModule().getName()) && permission.equals(permObj.getName()))
                return true;
        }
        return false;
    }

    /**
     * Each rule throws on its own, so only the first broken dependency is reported. Example: a
     * role with only Assign Task to Others passes rules 1 and 2, because it holds neither Perform
     * Tasks of Others nor Assign Task, and fails on rule 3.
     */
    private void validateRolePermissions(Role role, ModuleProxy moduleProxy) throws RoleValidationException {
        // This updated role is ok only if it follows the following dependencies
        // between its Personal Tasks permissions:
        // 1) Perform Tasks of Others requires Perform Task
        if (hasPermission(role, USER_TASK_MODULE, PERFORM_OTHERS_TASK_PERMISSION) && !hasPermission(role, USER_TASK_MODULE, PERFORM_TASK_PERMISSION)) {
            missingPermissionFailure(moduleProxy.getModuleName(), moduleProxy.getPermissionName(PERFORM_TASK_PERMISSION), moduleProxy.getPermissionName(PERFORM_OTHERS_TASK_PERMISSION));
        }
        // 2) Assign Task requires Perform Task
        if (hasPermission(role, USER_TASK_MODULE, ASSIGN_TASK_PERMISSION) && !hasPermission(role, USER_TASK_MODULE, PERFORM_TASK_PERMISSION)) {
            missingPermissionFailure(moduleProxy.getModuleName(), moduleProxy.getPermissionName(PERFORM_TASK_PERMISSION), moduleProxy.getPermissionName(ASSIGN_TASK_PERMISSION));
        }
        // 3) Assign Task to Others requires Assign Task
        if (hasPermission(role, USER_TASK_MODULE, ASSIGN_TASK_TO_OTHERS_PERMISSION) && !hasPermission(role, USER_TASK_MODULE, ASSIGN_TASK_PERMISSION)) {
            missingPermissionFailure(moduleProxy.getModuleName(), moduleProxy.getPermissionName(ASSIGN_TASK_PERMISSION), moduleProxy.getPermissionName(ASSIGN_TASK_TO_OTHERS_PERMISSION));
        }
    }

    /**
     * Always throws, naming the required permission and the one that needs it.
     */
    private void missingPermissionFailure(String moduleName, String requiredPerm, String hasPerm) throws RoleValidationException {
        String mess = "This role must have permission '" + requiredPerm + "' in order to have permission '" + hasPerm + "' for module '" + moduleName + "'";
        throw new RoleValidationException(mess);
    }

    private Resource getResourceByUser(String userName) {
        Transaction transaction = JTATransactionManager.trySuspendTransaction();
        try {
            ServiceRegistry sr = ServiceRegistry.getDefault();
            ResourceManagement rmService = sr.lookup(ResourceManagement.class);
            return rmService.getResourceByUser(userName);
        } finally {
            JTATransactionManager.tryResumeTransaction(transaction);
        }
    }

    /* Get the full list of human resources */
    private List<Resource> getAllHumanResources() {
        Transaction transaction = JTATransactionManager.trySuspendTransaction();
        try {
            ServiceRegistry sr = ServiceRegistry.getDefault();
            ResourceManagement rmService = sr.lookup(ResourceManagement.class);
            // validate(Role) scans exactly this list for users who hold the role.
            return rmService.getResourcesBySystemId("04");
        } finally {
            JTATransactionManager.tryResumeTransaction(transaction);
        }
    }

    /** Looks up the local user manager. */
    private IUserManager getUserManager() {

        IUserManager userManager = null;

        userManager = (IUserManager) InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);

        return userManager;

    }

    /**
     * Used to provide human readable module and permission names.
     * 
     *
     */
    private static final class ModuleProxy {

        /**
         * moduleRead, not a null module, marks the lookup as done. A module that is not found is
         * looked up only once per proxy, and raw names are used after that.
         */
        final String moduleName;

        Module module = null;

        boolean moduleRead = false;

        /*
         * Creates a new instance of ModuleProxy.
         */
        public ModuleProxy(String moduleName) {
            this.moduleName = moduleName;
        }

        /**
         * 
         * <code>getModuleName</code> return the name of the module.
         * 
         * @return a <code>String</code> value
         */
        String getModuleName() {
            Module module = getModule();
            // Uses the raw module name when the module manager finds none.
            return module != null ? module.getDisplayName() : moduleName;
        }

        /**
         * 
         * <code>getPermissionName</code> returns the name of the given permission.
         * 
         * @param permissionName
         *            a <code>String</code> value
         * @return a <code>String</code> value
         */
        String getPermissionName(String permissionName) {
            if (permissionName == null) {
                return null;
            }

            Module module = getModule();
            if (module != null) {
                for (Permission p : module.getPermissions()) {
                    if (permissionName.equals(p.getName())) {
                        return p.getDisplayName();
                    }
                }
            }
            // An unknown permission, or no module, falls back to the raw permission name.
            return permissionName;
        }

        /*
         * Sets module if necessary, based on constructor argument.
         */
        private Module getModule() {
            if (!moduleRead) {
                IModuleManager moduleManager;
                moduleManager = (IModuleManager) InjectionUtil.injectInstance("cms/ModuleManager/local", IModuleManager.class);
                module = moduleManager.getModule(moduleName);
                moduleRead = true;
            }
            return module;
        }
    }
}
