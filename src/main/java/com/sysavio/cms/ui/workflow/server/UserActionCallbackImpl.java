package com.sysavio.cms.ui.workflow.server;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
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
 * User action callback that prevents deleting a user who still has a resource.
 *
 */
public class UserActionCallbackImpl implements IUserActionCallback {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UserActionCallbackImpl.class));
   
    /**
     * Deletion is refused while a resource named after the user exists. The error code
     * "UserAction-BusyUser" carries the user name as its only parameter.
     */
    @Override
    public void onBeforeDelete(User user) throws UserActionException {
        Resource resource = getResourceByUser(user.getUserName());
        if (resource != null) {
            String message = "Cannot delete user " + user.getUserName() + ", there is an existing resource for the user.";
            UserActionException e = new UserActionException("UserAction-BusyUser", message);
            e.getParameters().add(user.getUserName());
            throw e;
        }
            
    }
    
    @Override
    public void onCreate(User user) throws UserActionException {
    }

    @Override
    public void onDelete(User user) throws UserActionException {
    }

    @Override
    public void onUpdate(User user) throws UserActionException {
    }

    /**
     * Returns the first matching resource, or null. Null is returned for an empty list or a 404, so
     * the delete goes ahead in those cases. Any other API status, or an IOException, throws and
     * blocks the delete.
     */
    private Resource getResourceByUser(String userName) {
        Resources resources = new API.Builder().build().resources();
        resources.query().name(userName);
        try {
            ResourceListResponse response = resources.execute();
            if (response.getItems().isEmpty()) {
                return null;
            } else {
                // Only presence matters, so the first item is enough.
                return response.getItems().get(0);
            }
        } catch (APIException e) {
            // a 404 means the user has no resource
            if (e.getStatusCode() != 404) {
                throw new RuntimeException("Failed to get the Resource for user[ " + userName + "].", e);
            } 
        } catch (IOException e) {
            logger.warn("Failed to get resource", e);
            throw new RuntimeException("Failed to get the Resource for user[ " + userName + "].", e);
        }
        return null;
    }

}
