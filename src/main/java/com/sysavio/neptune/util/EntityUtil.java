package com.sysavio.neptune.util;

import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;

import java.util.HashSet;
import java.util.Set;

/**
 * Copies of realm entities, detached from the originals.
 */
public final class EntityUtil {

    private EntityUtil() {
    }

    /**
     * @param role the role to copy
     * @param copyPermissions true to copy each permission too; false to share the permission
     *            objects in a new set
     * @return a new role with the fields of the given one, or null for null
     */
    public static Role copyRole(Role role, boolean copyPermissions) {
        if (role == null) {
            return null;
        }
        Role copy = new Role();
        copy.setId(role.getId());
        copy.setName(role.getName());
        copy.setDescription(role.getDescription());
        copy.setHidden(role.isHidden());
        copy.setUserCount(role.getUserCount());
        Set<Permission> permissions = new HashSet<Permission>();
        if (role.getPermissions() != null) {
            for (Permission permission : role.getPermissions()) {
                permissions.add(copyPermissions ? copyPermission(permission) : permission);
            }
        }
        copy.setPermissions(permissions);
        return copy;
    }

    private static Permission copyPermission(Permission permission) {
        Permission copy = new Permission();
        copy.setId(permission.getId());
        copy.setName(permission.getName());
        copy.setDisplayName(permission.getDisplayName());
        copy.setModule(permission.getModule());
        return copy;
    }
}
