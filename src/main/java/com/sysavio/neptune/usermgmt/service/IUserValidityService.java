package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

/**
 * Checks a user before the user manager saves it. Found with java.util.ServiceLoader
 * (META-INF/services/com.sysavio.neptune.usermgmt.service.IUserValidityService).
 */
public interface IUserValidityService {

    void validate(User user) throws UserValidationException;
}
