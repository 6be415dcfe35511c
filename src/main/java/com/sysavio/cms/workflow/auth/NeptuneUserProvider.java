/*
 * Builds the set of workflow users allowed to perform user tasks. It asks the injected user
 * manager for holders of the PerformTask permission on UserTasks and copies each one's email and
 * user name into a workflow User.
 */
package com.sysavio.cms.workflow.auth;

import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.auth.IUserProvider;
import com.sysavio.workflow.auth.User;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class NeptuneUserProvider implements IUserProvider {
    @Override
    public SortedSet<User> getUsersWithUserTaskPermissions() {
        // The TreeSet keeps users in their natural order, and users that compare equal collapse
        // into one entry.
        SortedSet<User> taskUsers = new TreeSet<User>();
        IUserManager userMgr = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
        List<com.sysavio.neptune.realm.persist.User> users = userMgr.getUsersWithPermission(
                "UserTasks",
                "PerformTask");

        // A null result from the manager yields an empty set.
        if (users != null) {
            for (com.sysavio.neptune.realm.persist.User neptuneUser : users) {
                User user = getUserFromNeptuneUser(neptuneUser);
                taskUsers.add(user);
            }
        }
        return taskUsers;
    }

    private User getUserFromNeptuneUser(com.sysavio.neptune.realm.persist.User neptuneUser) {
        User user = new User();
        user.setEmail(neptuneUser.getEmail());
        user.setUserName(neptuneUser.getUserName());

        return user;
    }

}
