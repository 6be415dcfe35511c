/*
 * Guards user and role edits so that anyone mapped to a workflow resource keeps the right to
 * perform tasks. For a user, the workflow API is asked for a resource named after the user; if one
 * exists, at least one of the user's roles must grant UserTasks/PerformTask. For a role that lacks
 * PerformTask, every human resource is matched to a user by name, and any such user holding the
 * role must still get PerformTask from another role. Every role edit is also checked for
 * dependencies among the UserTasks permissions. Error messages use module and permission display
 * names through ModuleProxy, falling back to the raw names.
 */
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
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.APIException;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * This implementation of the validation service makes sure that an existing
 * Role that is being used by a Resource contains the permission needed for
 * performing a task.
 * Also, validates that the role assigned to a user that is being used by a resource
 * contains the permission needed for performing a task.
 *
 */
public class UserRoleValidityService implements IUserValidityService, IRoleValidityService {
    private static final String USER_TASK_MODULE = "UserTasks";
    private static final String PERFORM_TASK_PERMISSION = "PerformTask";
    private static final String PERFORM_OTHERS_TASK_PERMISSION = "PerformOthersTasks";
    private static final String ASSIGN_TASK_PERMISSION = "AssignTask";
    private static final String ASSIGN_TASK_TO_OTHERS_PERMISSION = "AssignTaskToOthers";
    /**
     * System ID used to query only human resources from the workflow API.
     */
    private static final String HUMAN_RESOURCE_SYSTEM_ID = "04";

    @Override
    public void validate(User user) throws UserValidationException {
        // Users without a name are not checked at all.
        if (user.getUserName() != null) {
            Resource resource = getResourceByUser(user.getUserName());
            if (resource != null) {
                // Passing null means the user's stored roles are checked as they are.
                if (!hasPerformTaskPermission(user, null)) {
                    final ModuleProxy module = new ModuleProxy(USER_TASK_MODULE);
                    throw new UserValidationException("The selected role must contain '"
                            + module.getModuleName() + "' - '"
                            + module.getPermissionName(PERFORM_TASK_PERMISSION) + "' permission.");
                }
            }
        }
    }

    @Override
    public void validate(Role role) throws RoleValidationException {
        final ModuleProxy module = new ModuleProxy(USER_TASK_MODULE);
        // The resource scan runs only when the edited role itself lacks PerformTask, since
        // otherwise every holder of the role already has it.
        if (!hasPermission(role, USER_TASK_MODULE, PERFORM_TASK_PERMISSION)) {
            final List<Resource> resources = getAllHumanResources();
            final IUserManager userManager = getUserManager();
            for (Resource resource : resources) {
                // Resources are matched to users by name, and resources with no matching user are
                // skipped.
                final User user = userManager.getUser(resource.getName());
                if (user != null) {
                    // The edited role is passed in so that the user's copy of it is checked with
                    // the new permissions, leaving only the user's other roles able to supply
                    // PerformTask.
                    if (user.getRoles().contains(role) && !hasPerformTaskPermission(user, role)) {
                        throw new RoleValidationException("This role must contain '"
                                + module.getModuleName() + "' - '"
                                + module.getPermissionName(PERFORM_TASK_PERMISSION) + "' permission.");
                    }
                }
            }
        }
        // Runs on every role edit, whether or not the resource scan above ran.
        validateRolePermissions(role, module);
    }

    /**
     * Roles are compared with equals, so the user's stored copy of the edited role is swapped for
     * updatedRole before checking, and the method returns true at the first role that grants
     * PerformTask. For a user holding roles A and B, where B is being edited to drop PerformTask,
     * the result depends only on A.
     */
    private boolean hasPerformTaskPermission(final User user, final Role updatedRole) {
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
     * Matches on both module name and permission name, so a PerformTask permission in another
     * module does not count.
     */
    private boolean hasPermission(final Role role, final String moduleName, final String permissionName) {
        for (Permission permission : role.getPermissions()) {
            if (moduleName.equals(permission.getModule().getName())
                    && permissionName.equals(permission.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enforces three dependencies and throws at the first one broken: PerformOthersTasks needs
     * PerformTask, AssignTask needs PerformTask, and AssignTaskToOthers needs AssignTask. For
     * example, a role with AssignTaskToOthers and PerformTask but no AssignTask passes the first
     * two checks and fails the third.
     */
    private void validateRolePermissions(final Role role, final ModuleProxy module) throws RoleValidationException {
        if (hasPermission(role, USER_TASK_MODULE, PERFORM_OTHERS_TASK_PERMISSION)
                && !hasPermission(role, USER_TASK_MODULE, PERFORM_TASK_PERMISSION)) {
            missingPermissionFailure(module.getModuleName(), module.getPermissionName(PERFORM_TASK_PERMISSION),
                    module.getPermissionName(PERFORM_OTHERS_TASK_PERMISSION));
        }

        if (hasPermission(role, USER_TASK_MODULE, ASSIGN_TASK_PERMISSION)
                && !hasPermission(role, USER_TASK_MODULE, PERFORM_TASK_PERMISSION)) {
            missingPermissionFailure(module.getModuleName(), module.getPermissionName(PERFORM_TASK_PERMISSION),
                    module.getPermissionName(ASSIGN_TASK_PERMISSION));
        }

        if (hasPermission(role, USER_TASK_MODULE, ASSIGN_TASK_TO_OTHERS_PERMISSION)
                && !hasPermission(role, USER_TASK_MODULE, ASSIGN_TASK_PERMISSION)) {
            missingPermissionFailure(module.getModuleName(), module.getPermissionName(ASSIGN_TASK_PERMISSION),
                    module.getPermissionName(ASSIGN_TASK_TO_OTHERS_PERMISSION));
        }
    }

    private void missingPermissionFailure(final String module, final String missingPermission,
            final String permission) throws RoleValidationException {
        final String message = "This role must have permission '" + missingPermission
                + "' in order to have permission '" + permission + "' for module '" + module + "'";
        throw new RoleValidationException(message);
    }

    private Resource getResourceByUser(String userName) {
        final Resources client = request();
        client.query().name(userName);

        ResourceListResponse response = null;
        try {
            response = client.execute();
        } catch (APIException e) {
            // A 404 leaves response null, which is then reported as no resource.
            if (e.getStatusCode() != 404) {
                throw new RuntimeException("Failed to get the Resource for user[ "
                        + userName + "].", e);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Failed to get the Resource for user[ "
                    + userName + "].", ex);
        }
        // Only the first returned resource is used.
        if (response == null || response.getItems().isEmpty()) {
            return null;
        }
        return response.getItems().get(0);
    }

    private List<Resource> getAllHumanResources() {
        final Resources client = request();
        client.query().systemId(HUMAN_RESOURCE_SYSTEM_ID);

        ResourceListResponse response;
        try {
            response = client.execute();
        } catch (Exception ex) {
            throw new RuntimeException("Failed to get the Resources for human", ex);
        }

        // An empty result yields a fresh modifiable list rather than the response's own list.
        if (response.getItems().isEmpty()) {
            return new ArrayList<Resource>();
        }
        return response.getItems();
    }

    private Resources request() {
        final API api = new API.Builder().build();
        return api.resources();
    }

    private IUserManager getUserManager() {
        return InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
    }

    /**
     * Resolves the module's display name and its permissions' display names lazily, looking up the
     * module at most once per instance.
     */
    private static final class ModuleProxy {

        final String moduleName;
        Module module = null;
        boolean moduleRead = false;

        public ModuleProxy(final String moduleName) {
            this.moduleName = moduleName;
        }

        String getModuleName() {
            final Module module = getModule();
            return (module != null) ? module.getDisplayName() : moduleName;
        }

        String getPermissionName(final String permissionName) {
            if (permissionName == null) {
                return null;
            }
            final Module module = getModule();
            if (module != null) {
                for (Permission permission : module.getPermissions()) {
                    if (permissionName.equals(permission.getName())) {
                        return permission.getDisplayName();
                    }
                }
            }
            // Falls back to the raw permission name when the module or the permission is not
            // found.
            return permissionName;
        }

        /**
         * moduleRead is set even when the lookup returns null, so a missing module is not looked
         * up again and the raw names are used instead.
         */
        private Module getModule() {
            if (!moduleRead) {
                final IModuleManager moduleManager = InjectionUtil
                        .injectInstance("cms/ModuleManager/local", IModuleManager.class);
                module = moduleManager.getModule(moduleName);
                moduleRead = true;
            }
            return module;
        }
    }
}
