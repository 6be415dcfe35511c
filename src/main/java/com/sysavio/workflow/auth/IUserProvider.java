package com.sysavio.workflow.auth;

import java.util.SortedSet;

/**
 * Gives the users the workflow may hand tasks to.
 */
public interface IUserProvider {

    SortedSet<User> getUsersWithUserTaskPermissions();
}
