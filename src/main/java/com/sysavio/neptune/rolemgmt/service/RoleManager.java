/*
 * Reads and writes roles and their permission links with plain JDBC through RealmJdbc, as a
 * stateless local EJB. Reads map each CMS_ROLE row with mapRole, then attach the role's
 * permissions by a second query per role. Create and update first run validate, which checks the
 * name, reloads each permission that has an id and hands the role to every loaded
 * IRoleValidityService. Only then do they write the role row and its permission links, and they
 * return the role as read back by name.
 */
package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.RealmJdbc;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.util.ServiceProviders;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * The roles (CMS_ROLE) and the permissions they grant (CMS_ROLEPERMISSIONS). Before a role is
 * saved, each IRoleValidityService found by ServiceLoader checks it.
 */
@Stateless
@Local(IRoleManager.class)
public class RoleManager implements IRoleManager {

    /**
     * USERCOUNT counts the role's rows in CMS_USERROLES by a correlated subquery, so every role
     * read carries its number of users; mapRole reads these five columns by position.
     */
    private static final String ROLE_COLUMNS = "R.ROLEID, R.ROLE_NAME, R.DESCRIPTION, R.HIDDEN,"
            + " (SELECT COUNT(*) FROM CMS_USERROLES UR WHERE UR.ROLEID = R.ROLEID) AS USERCOUNT";
    private static final String SELECT_ROLE = "SELECT " + ROLE_COLUMNS + " FROM CMS_ROLE R WHERE R.ROLE_NAME = ?";
    private static final String SELECT_ROLES = "SELECT " + ROLE_COLUMNS + " FROM CMS_ROLE R ORDER BY R.ROLE_NAME";
    private static final String SELECT_PERMISSIONS = "SELECT P.PERMISSIONID, P.PERMISSIONNAME, P.DISPLAYNAME,"
            + " M.MODULEID, M.MODULENAME, M.DISPLAYNAME FROM CMS_ROLEPERMISSIONS RP, CMS_PERMISSION P, CMS_MODULE M"
            + " WHERE RP.PERMISSIONID = P.PERMISSIONID AND P.MODULEID = M.MODULEID AND RP.ROLEID = ?";
    private static final String SELECT_PERMISSION = "SELECT P.PERMISSIONID, P.PERMISSIONNAME, P.DISPLAYNAME,"
            + " M.MODULEID, M.MODULENAME, M.DISPLAYNAME FROM CMS_PERMISSION P, CMS_MODULE M"
            + " WHERE P.MODULEID = M.MODULEID AND P.PERMISSIONID = ?";
    /**
     * Matches names of the form MODULENAME_PERMISSIONNAME by joining the two names with an
     * underscore in SQL, so module CONTENT with permission EDIT is found by the parameter
     * CONTENT_EDIT.
     */
    private static final String SELECT_PERMISSION_ID = "SELECT P.PERMISSIONID FROM CMS_PERMISSION P, CMS_MODULE M"
            + " WHERE P.MODULEID = M.MODULEID AND M.MODULENAME || '_' || P.PERMISSIONNAME = ?";
    private static final String INSERT_ROLE = "INSERT INTO CMS_ROLE (ROLE_NAME, DESCRIPTION, HIDDEN) VALUES (?, ?, ?)";
    private static final String UPDATE_ROLE = "UPDATE CMS_ROLE SET ROLE_NAME = ?, DESCRIPTION = ?, HIDDEN = ? WHERE ROLEID = ?";
    private static final String DELETE_ROLE = "DELETE FROM CMS_ROLE WHERE ROLEID = ?";
    private static final String DELETE_ROLE_PERMISSIONS = "DELETE FROM CMS_ROLEPERMISSIONS WHERE ROLEID = ?";
    private static final String INSERT_ROLE_PERMISSION = "INSERT INTO CMS_ROLEPERMISSIONS (ROLEID, PERMISSIONID) VALUES (?, ?)";

    @Override
    public Role getRole(String roleName) {
        // Permissions are fetched only once a row is found; a name with no row gives null.
        Role role = RealmJdbc.queryOne(SELECT_ROLE, RoleManager::mapRole, roleName);
        if (role != null) {
            role.setPermissions(getPermissions(role.getId()));
        }
        return role;
    }

    @Override
    public List<Role> getRoles() {
        // Each role costs one more permissions query, so n roles take n + 1 queries.
        List<Role> roles = RealmJdbc.query(SELECT_ROLES, RoleManager::mapRole);
        for (Role role : roles) {
            role.setPermissions(getPermissions(role.getId()));
        }
        return roles;
    }

    @Override
    public Role createRole(Role role) throws RoleValidationException {
        validate(role);
        // The generated key of column roleid becomes the role's id, which savePermissions needs
        // for the link rows it writes.
        Long id = RealmJdbc.insert(INSERT_ROLE, "roleid", role.getName(), role.getDescription(), role.isHidden());
        role.setId(id);
        savePermissions(role);
        // Reading the role back by name gives the caller the stored user count and the permissions
        // with their names and modules.
        return getRole(role.getName());
    }

    @Override
    public Role updateRole(Role role) throws RoleValidationException {
        validate(role);
        RealmJdbc.update(UPDATE_ROLE, role.getName(), role.getDescription(), role.isHidden(), role.getId());
        // Links are replaced, not merged: all of the role's links are deleted and those on the
        // given role written again, so a permission left out is removed, and a role whose
        // permissions are null ends with none.
        RealmJdbc.update(DELETE_ROLE_PERMISSIONS, role.getId());
        savePermissions(role);
        return getRole(role.getName());
    }

    @Override
    public void deleteRole(Long roleKey) {
        RealmJdbc.update(DELETE_ROLE, roleKey);
    }

    @Override
    public List<Long> getPermissionByName(Set<String> permissionNames) {
        List<Long> ids = new ArrayList<Long>();
        // A null set gives an empty list; names without a matching permission are skipped, so the
        // list can be shorter than the set, and its order follows the set's iteration.
        if (permissionNames == null) {
            return ids;
        }
        for (String name : permissionNames) {
            Long id = RealmJdbc.queryOne(SELECT_PERMISSION_ID, r -> r.getLong(1), name);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Override
    public Map<String, Long> getRoleNameIdMap(Set<String> roleNames) {
        Map<String, Long> ids = new HashMap<String, Long>();
        if (roleNames == null) {
            return ids;
        }
        for (String name : roleNames) {
            // One query per name; names without a role are left out of the map rather than mapped
            // to null.
            Long id = RealmJdbc.queryOne("SELECT ROLEID FROM CMS_ROLE WHERE ROLE_NAME = ?", r -> r.getLong(1), name);
            if (id != null) {
                ids.put(name, id);
            }
        }
        return ids;
    }

    private void validate(Role role) throws RoleValidationException {
        // A null role, or a name that is null, empty or only whitespace, is rejected before any
        // validator runs.
        if (role == null || role.getName() == null || role.getName().trim().isEmpty()) {
            throw new RoleValidationException("A role needs a name.");
        }
        if (role.getPermissions() != null) {
            // Callers may give the permissions by id only; the validators read their names and modules.
            Set<Permission> permissions = new HashSet<Permission>();
            for (Permission permission : role.getPermissions()) {
                // An entry with an id is replaced by the stored permission with its module; one
                // without an id, or whose id has no row, is kept as given.
                Permission stored = permission.getId() == null ? null
                        : RealmJdbc.queryOne(SELECT_PERMISSION, RoleManager::mapPermission, permission.getId());
                permissions.add(stored == null ? permission : stored);
            }
            // The reloaded set goes back on the role, so savePermissions and the caller see it
            // too.
            role.setPermissions(permissions);
        }
        // Validators run in load order; the first that throws stops the save before anything is
        // written.
        for (IRoleValidityService service : ServiceProviders.load(IRoleValidityService.class)) {
            service.validate(role);
        }
    }

    private void savePermissions(Role role) {
        if (role.getPermissions() == null) {
            return;
        }
        // done skips repeated ids, so each permission is linked once; entries without an id are
        // never written.
        Set<Long> done = new HashSet<Long>();
        for (Permission permission : role.getPermissions()) {
            if (permission.getId() != null && done.add(permission.getId())) {
                RealmJdbc.update(INSERT_ROLE_PERMISSION, role.getId(), permission.getId());
            }
        }
    }

    /**
     * @return the permissions that the role grants, each with its module
     */
    public static Set<Permission> getPermissions(Long roleId) {
        // Copies the query's rows into a HashSet, so the order of the rows is not kept.
        return new HashSet<Permission>(RealmJdbc.query(SELECT_PERMISSIONS, RoleManager::mapPermission, roleId));
    }

    /**
     * Reads columns 4 to 6 into the module and 1 to 3 into the permission, the column order of
     * both SELECT_PERMISSIONS and SELECT_PERMISSION.
     */
    static Permission mapPermission(ResultSet r) throws SQLException {
        Module module = new Module();
        module.setId(r.getLong(4));
        module.setName(r.getString(5));
        module.setDisplayName(r.getString(6));
        Permission permission = new Permission();
        permission.setId(r.getLong(1));
        permission.setName(r.getString(2));
        permission.setDisplayName(r.getString(3));
        permission.setModule(module);
        return permission;
    }

    /**
     * Reads the five columns of ROLE_COLUMNS by position; column 5 is the subquery's user count.
     */
    static Role mapRole(ResultSet r) throws SQLException {
        Role role = new Role();
        role.setId(r.getLong(1));
        role.setName(r.getString(2));
        role.setDescription(r.getString(3));
        role.setHidden(r.getBoolean(4));
        role.setUserCount(r.getInt(5));
        return role;
    }
}
