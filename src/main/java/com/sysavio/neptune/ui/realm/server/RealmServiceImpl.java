/*
 * Serves the realm RPC calls by converting between the persisted User, Role and Permission objects
 * and the serializable UiUser and UiRole. Each method of the RPC interface first calls
 * NeptuneAuthorizationManager.isAuthorized with its permission name, and the managers are looked
 * up by name through InjectionUtil on every call rather than held in fields. Lookups by name treat
 * a hidden record the same as a missing one, so hidden users and roles cannot be read, changed or
 * deleted here either. Validation and action exceptions from the managers are rethrown as
 * NeptuneException with the same message.
 */
package com.sysavio.neptune.ui.realm.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sysavio.neptune.authorization.service.IModuleManager;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.rolemgmt.service.RoleValidationException;
import com.sysavio.neptune.ui.realm.client.rpc.IRealmService;
import com.sysavio.neptune.ui.realm.client.rpc.UiRole;
import com.sysavio.neptune.ui.realm.client.rpc.UiUser;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.usermgmt.service.UserActionException;
import com.sysavio.neptune.usermgmt.service.UserValidationException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/**
 * The Admin screens' access to the users, roles and permissions, through the Neptune user, role
 * and module managers, each call behind its permission. Hidden users and roles are not shown.
 */
public class RealmServiceImpl implements IRealmService, NeptuneRemoteService {

    /**
     * Lookup names given to InjectionUtil.injectInstance for the user, role and module managers.
     */
    private static final String USER_MANAGER = "cms/UserManager/local";

    private static final String ROLE_MANAGER = "cms/RoleManager/local";

    private static final String MODULE_MANAGER = "cms/ModuleManager/local";

    public String getRelativePath() {
        return "service/neptune/realm";
    }

    public Class<?> getServiceImplementation() {
        return IRealmService.class;
    }

    /**
     * Looks the manager up again on each call; roles() does the same for the role manager.
     */
    private static IUserManager users() {
        return InjectionUtil.injectInstance(USER_MANAGER, IUserManager.class);
    }

    private static IRoleManager roles() {
        return InjectionUtil.injectInstance(ROLE_MANAGER, IRoleManager.class);
    }

    // ------------------------------------------------------------------ users

    public List<UiUser> getUsers() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("UserManagement_View");
        List<UiUser> result = new ArrayList<UiUser>();
        // Hidden users are skipped, so they are absent from the client's list and its count.
        for (User user : users().getUsers()) {
            if (!user.isHidden()) {
                result.add(toUi(user));
            }
        }
        return result;
    }

    public UiUser getUser(String userName) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("UserManagement_View");
        User user = users().getUser(userName);
        // A hidden user gets the same message as a missing one.
        if (user == null || user.isHidden()) {
            throw new NeptuneException("The user " + userName + " does not exist.");
        }
        return toUi(user);
    }

    /**
     * Builds a new User from the submitted data; copy resolves role names first, so an unknown
     * role fails the call before the manager creates anything.
     */
    public UiUser createUser(UiUser uiUser) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("UserManagement_Create");
        User user = new User();
        copy(uiUser, user);
        try {
            return toUi(users().createUser(user));
        } catch (UserValidationException e) {
            throw new NeptuneException(e.getMessage());
        } catch (UserActionException e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    /**
     * Finds the stored user by the submitted userName, not by id, so a changed name looks up a
     * different user or fails; copy then overwrites its fields and replaces its role set before
     * the manager saves it.
     */
    public UiUser updateUser(UiUser uiUser) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("UserManagement_Modify");
        User user = users().getUser(uiUser.getUserName());
        if (user == null || user.isHidden()) {
            throw new NeptuneException("The user " + uiUser.getUserName() + " does not exist.");
        }
        copy(uiUser, user);
        try {
            return toUi(users().updateUser(user));
        } catch (UserValidationException e) {
            throw new NeptuneException(e.getMessage());
        } catch (UserActionException e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    /**
     * Resolves the name to the stored user and deletes it by id.
     */
    public void deleteUser(String userName) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("UserManagement_Delete");
        User user = users().getUser(userName);
        if (user == null || user.isHidden()) {
            throw new NeptuneException("The user " + userName + " does not exist.");
        }
        try {
            users().deleteUser(user.getId());
        } catch (UserActionException e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    /**
     * Copies the displayed fields and the role names but never the password, so the client never
     * receives it; a null role set gives an empty list.
     */
    private static UiUser toUi(User user) {
        UiUser ui = new UiUser();
        ui.setId(user.getId());
        ui.setUserName(user.getUserName());
        ui.setFirstName(user.getFirstName());
        ui.setLastName(user.getLastName());
        ui.setEmail(user.getEmail());
        ui.setPhone(user.getPhone());
        ui.setActive(user.isActive());
        List<String> roleNames = new ArrayList<String>();
        if (user.getRoles() != null) {
            for (Role role : user.getRoles()) {
                roleNames.add(role.getName());
            }
        }
        ui.setRoles(roleNames);
        return ui;
    }

    /**
     * Writes every client field, password included, onto the user and rebuilds its role set from
     * the names. The first unknown name throws before the role set is replaced and before any
     * manager call, so nothing is saved.
     */
    private static void copy(UiUser ui, User user) throws NeptuneException {
        user.setUserName(ui.getUserName());
        user.setFirstName(ui.getFirstName());
        user.setLastName(ui.getLastName());
        user.setEmail(ui.getEmail());
        user.setPhone(ui.getPhone());
        user.setActive(ui.isActive());
        user.setPassword(ui.getPassword());
        Set<Role> userRoles = new HashSet<Role>();
        for (String roleName : ui.getRoles()) {
            Role role = roles().getRole(roleName);
            if (role == null) {
                throw new NeptuneException("The role " + roleName + " does not exist.");
            }
            userRoles.add(role);
        }
        user.setRoles(userRoles);
    }

    // ------------------------------------------------------------------ roles

    public List<UiRole> getRoles() throws NeptuneException {
        // Hidden roles are left out, which also keeps them off the user form's role checkboxes.
        NeptuneAuthorizationManager.isAuthorized("RoleManagement_View");
        List<UiRole> result = new ArrayList<UiRole>();
        for (Role role : roles().getRoles()) {
            if (!role.isHidden()) {
                result.add(toUi(role));
            }
        }
        return result;
    }

    public UiRole getRole(String roleName) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("RoleManagement_View");
        Role role = roles().getRole(roleName);
        if (role == null || role.isHidden()) {
            throw new NeptuneException("The role " + roleName + " does not exist.");
        }
        return toUi(role);
    }

    /**
     * Resolves each permission name against the modules first; an unknown name fails the call
     * before anything is created.
     */
    public UiRole createRole(UiRole uiRole) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("RoleManagement_Create");
        Role role = new Role();
        copy(uiRole, role);
        try {
            return toUi(roles().createRole(role));
        } catch (RoleValidationException e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    /**
     * Finds the role by the submitted name, so changing the name makes this call look up whichever
     * role has the new name, or fail if none does.
     */
    public UiRole updateRole(UiRole uiRole) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("RoleManagement_Modify");
        Role role = roles().getRole(uiRole.getName());
        if (role == null || role.isHidden()) {
            throw new NeptuneException("The role " + uiRole.getName() + " does not exist.");
        }
        copy(uiRole, role);
        try {
            return toUi(roles().updateRole(role));
        } catch (RoleValidationException e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    public void deleteRole(String roleName) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("RoleManagement_Delete");
        Role role = roles().getRole(roleName);
        if (role == null || role.isHidden()) {
            throw new NeptuneException("The role " + roleName + " does not exist.");
        }
        // A role held by 2 users is refused with "is held by 2 user(s)."; only a role with no
        // users is deleted by id.
        if (role.getUserCount() > 0) {
            throw new NeptuneException("The role " + roleName + " is held by " + role.getUserCount() + " user(s).");
        }
        roles().deleteRole(role.getId());
    }

    /**
     * Lists each module's permissions as module name, underscore, permission name; a module named
     * UserManagement with a permission View gives UserManagement_View. Modules with no permission
     * set are skipped.
     */
    public List<String> getPermissions() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("RoleManagement_View");
        List<String> result = new ArrayList<String>();
        for (Module module : InjectionUtil.injectInstance(MODULE_MANAGER, IModuleManager.class).getModules()) {
            if (module.getPermissions() == null) {
                continue;
            }
            for (Permission permission : module.getPermissions()) {
                result.add(module.getName() + "_" + permission.getName());
            }
        }
        return result;
    }

    /**
     * Builds the same module_permission strings as getPermissions, so the client can match a
     * role's permissions against that list; a permission without a module is left out.
     */
    private static UiRole toUi(Role role) {
        UiRole ui = new UiRole();
        ui.setId(role.getId());
        ui.setName(role.getName());
        ui.setDescription(role.getDescription());
        ui.setUserCount(role.getUserCount());
        List<String> permissions = new ArrayList<String>();
        if (role.getPermissions() != null) {
            for (Permission permission : role.getPermissions()) {
                if (permission.getModule() != null) {
                    permissions.add(permission.getModule().getName() + "_" + permission.getName());
                }
            }
        }
        ui.setPermissions(permissions);
        return ui;
    }

    /**
     * Copies name, description and the permissions (found by module and permission name).
     */
    private static void copy(UiRole ui, Role role) throws NeptuneException {
        role.setName(ui.getName());
        role.setDescription(ui.getDescription());
        Set<Permission> permissions = new HashSet<Permission>();
        // Fetched once per copy and reused for every name.
        IModuleManager modules = InjectionUtil.injectInstance(MODULE_MANAGER, IModuleManager.class);
        // For each name, only modules whose name plus an underscore starts it are searched, and a
        // permission matches only if the full string is equal. Without a break the last match
        // wins: modules A (permission B_C) and A_B (permission C) both give A_B_C.
        for (String name : ui.getPermissions()) {
            Permission found = null;
            for (Module module : modules.getModules()) {
                if (module.getPermissions() == null || !name.startsWith(module.getName() + "_")) {
                    continue;
                }
                for (Permission permission : module.getPermissions()) {
                    if (name.equals(module.getName() + "_" + permission.getName())) {
                        found = permission;
                    }
                }
            }
            // One unknown name fails the whole call; name and description are already set on the
            // role object, but its permission set is not yet replaced.
            if (found == null) {
                throw new NeptuneException("The permission " + name + " does not exist.");
            }
            permissions.add(found);
        }
        // Replaces the permission set with exactly the resolved ones; a role sent with no
        // permissions ends with an empty set.
        role.setPermissions(permissions);
    }
}
