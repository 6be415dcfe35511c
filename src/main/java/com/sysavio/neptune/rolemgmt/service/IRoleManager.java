package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and keeps the roles of the application (CMS_ROLE) with their permissions.
 */
public interface IRoleManager {

    /**
     * @return the role of that name, or null
     */
    Role getRole(String roleName);

    List<Role> getRoles();

    Role createRole(Role role) throws RoleValidationException;

    Role updateRole(Role role) throws RoleValidationException;

    void deleteRole(Long roleKey);

    /**
     * @param permissionNames permissions named MODULENAME_PERMISSIONNAME
     * @return the ids of the permissions found
     */
    List<Long> getPermissionByName(Set<String> permissionNames);

    /**
     * @return the id of each named role that exists, by name
     */
    Map<String, Long> getRoleNameIdMap(Set<String> roleNames);
}
