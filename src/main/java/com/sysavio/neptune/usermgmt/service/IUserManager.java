package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;

import java.util.List;

/**
 * Reads and keeps the users of the application (CMS_USER) with their roles.
 */
public interface IUserManager {

    /**
     * @return the user of that name, or null
     */
    User getUser(String userName);

    List<User> getUsers();

    /**
     * @return one page of the users whose name contains the filter (all when it is blank)
     */
    SearchResult<User> getUsers(String userNameFilter, SearchMetadata searchMetadata);

    /**
     * @return the users whose roles grant the permission of the module
     */
    List<User> getUsersWithPermission(String moduleName, String permissionName);

    User createUser(User user) throws UserValidationException, UserActionException;

    User updateUser(User user) throws UserValidationException, UserActionException;

    void deleteUser(Long userKey) throws UserActionException;
}
