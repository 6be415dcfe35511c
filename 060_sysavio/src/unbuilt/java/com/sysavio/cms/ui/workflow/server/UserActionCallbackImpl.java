/*
 * Blocks deleting a user while the workflow resource manager still holds a resource for that user
 * name. The create, update and delete hooks do nothing. onBeforeDelete looks up the resource
 * through the default service registry. If one exists, it throws a UserActionException keyed
 * "UserAction-BusyUser" before the delete goes ahead.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserActionCallback;
import com.sysavio.neptune.usermgmt.service.UserActionException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import javax.transaction.Transaction;

/**
 * Prevents deletion of users that still have a resource assigned.
 */
public class UserActionCallbackImpl implements IUserActionCallback {

    @Override
    public void onCreate(User entity) throws UserActionException {
        // Not implemented
    }

    @Override
    public void onUpdate(User entity) throws UserActionException {
        // Not implemented
    }

    @Override
    public void onDelete(User entity) throws UserActionException {
        // Not implemented
    }

    @Override
    public void onBeforeDelete(User entity) throws UserActionException {
        Resource resource = getResourceByUser(entity.getUserName());
        if (resource != null) {
            String message = "Cannot delete user " + entity.getUserName() + ", there is an existing resource for the user.";
            UserActionException ex = new UserActionException("UserAction-BusyUser", message);
            // Puts the user name into the exception's parameter list as well as into the literal
            // message text.
            ex.getParameters().add(entity.getUserName());
            throw ex;
        }
    }
    
	private Resource getResourceByUser(String userName) {
	    // The resource lookup runs between a suspend and a resume of the current transaction.
	    Transaction transaction = JTATransactionManager.trySuspendTransaction();
		try {
		    ServiceRegistry sr = ServiceRegistry.getDefault();
			ResourceManagement rmService = sr.lookup(ResourceManagement.class);
	    	return rmService.getResourceByUser(userName);
	    } finally {
	    	// Resuming sits in finally, so the suspended transaction is handed back even when the
	    	// registry lookup or the query throws.
	    	JTATransactionManager.tryResumeTransaction(transaction);
	    }
	}
}
