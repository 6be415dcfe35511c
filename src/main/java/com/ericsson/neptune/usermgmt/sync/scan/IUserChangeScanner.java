package com.ericsson.neptune.usermgmt.sync.scan;

/**
 * Looks for users changed in the external directory (LDAP) and brings the changes into the user
 * table.
 */
public interface IUserChangeScanner {

    void scan() throws Exception;
}
