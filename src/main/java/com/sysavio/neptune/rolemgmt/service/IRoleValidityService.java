package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;

/**
 * Checks a role before the role manager saves it. Found with java.util.ServiceLoader
 * (META-INF/services/com.sysavio.neptune.rolemgmt.service.IRoleValidityService).
 */
public interface IRoleValidityService {

    void validate(Role role) throws RoleValidationException;
}
