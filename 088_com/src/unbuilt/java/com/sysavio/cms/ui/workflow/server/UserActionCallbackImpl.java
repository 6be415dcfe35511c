/*
 * Blocks deletion of a user while the workflow API still reports a resource whose name matches the
 * user name; the create, update and delete hooks do nothing. onBeforeDelete asks
 * getResourceByUser, which queries the resources endpoint by name and treats an empty list or a
 * 404 status as no resource, so the deletion goes ahead. Any other API or I/O failure surfaces as
 * a RuntimeException, so a failed lookup stops the deletion rather than allowing it.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserActionCallback;
import com.sysavio.neptune.usermgmt.service.UserActionException;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.APIException;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * An implementation of an IUserActionCallback which uses this class to disallow
 * deletion of a user which has a resource associated with it.
 *
 */
public class UserActionCallbackImpl implements IUserActionCallback {

    @Override
    public void onCreate(User user) throws UserActionException {
        // Default implementation
    }

    @Override
    public void onUpdate(User user) throws UserActionException {
        // Default implementation
    }

    @Override
    public void onBeforeDelete(User user) throws UserActionException {
        Resource resource = getResourceByUser(user.getUserName());
        if ( resource != null ) {
            String message =
                    "Cannot delete user " + user.getUserName()
                            + ", there is an existing resource for the user.";
            // The "UserAction-BusyUser" key, with the user name as its only parameter, lets the
            // caller build a localized message; the English text is passed alongside it.
            UserActionException e =
                    new UserActionException("UserAction-BusyUser", message);
            e.getParameters().add(user.getUserName());
            throw e;
        }
    }

    @Override
    public void onDelete(User user) throws UserActionException {
        // Default implementation
    }

    private Resource getResourceByUser(String userName) {
        // A fresh API client is built on every call; no client is kept between deletions.
        API api = new API.Builder().build();
        Resources resources = api.resources();
        resources.query().name(userName);
        ResourceListResponse resourceList;
        try {
            resourceList = resources.execute();

            if ( resourceList.getItems().isEmpty() ) {
                return null;
            } else {
                // Only the first match is used; when several resources share the name, which one
                // comes back depends on the order the API returns them in.
                return (Resource) resourceList.getItems().get(0);
            }
        } catch (APIException e) {
            // A 404 means the name is unknown to the workflow side, which counts as no resource
            // and allows the deletion.
            if ( e.getStatusCode() == 404 ) {
                return null;
            }
            throw new RuntimeException("Failed to get the Resource for user[ "
                    + userName + "].", e);
        } catch (IOException e) {
            // An IOException is logged and rethrown, so the deletion does not proceed.
            Logger.getLogger(UserActionCallbackImpl.class).warn(
                    "Failed to get resource", e);
            throw new RuntimeException("Failed to get the Resource for user[ "
                    + userName + "].", e);
        }
    }

}
