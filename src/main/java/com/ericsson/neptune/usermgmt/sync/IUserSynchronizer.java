package com.ericsson.neptune.usermgmt.sync;

/**
 * Brings a user of the external directory (LDAP) into the user table.
 */
public interface IUserSynchronizer {

    /**
     * Checks the credentials against the directory and creates or updates the user with its
     * directory attributes and roles.
     */
    void syncUser(String userName, String password) throws Exception;
}
