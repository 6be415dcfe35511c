package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

/**
 * Told by the user manager of each user created, updated or deleted; onBeforeDelete may refuse a
 * delete. Callbacks are found with java.util.ServiceLoader
 * (META-INF/services/com.sysavio.neptune.usermgmt.service.IUserActionCallback).
 */
public interface IUserActionCallback {

    void onCreate(User user) throws UserActionException;

    void onUpdate(User user) throws UserActionException;

    void onBeforeDelete(User user) throws UserActionException;

    void onDelete(User user) throws UserActionException;
}
