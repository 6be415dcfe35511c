/*
 * Runs a full pass over the directory. Each entry that has a user name is saved through the
 * LdapUserSynchronizer, and its name is recorded. Then each table user that is externally
 * authenticated, active and not recorded is set inactive, gets its password cleared, and is
 * updated. The directory and synchronizer must be set before scan is called.
 */
package com.ericsson.neptune.usermgmt.sync.scan;

import com.ericsson.neptune.usermgmt.sync.LdapDirectory;
import com.ericsson.neptune.usermgmt.sync.LdapUserSynchronizer;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads every user of the directory and brings it into the user table; a user that came from
 * the directory (externally authenticated) and is no longer in it is made inactive.
 */
public class LdapUserChangeScanner implements IUserChangeScanner {

    private static final Logger logger = Logger.getLogger(LdapUserChangeScanner.class);

    private LdapDirectory directory;
    private LdapUserSynchronizer synchronizer;

    @Override
    public void scan() throws Exception {
        Set<String> found = new HashSet<String>();
        for (LdapDirectory.Entry entry : directory.findUsers()) {
            // An entry without the user-name attribute is skipped and not recorded, so a table
            // user of that name counts as gone in the second pass.
            String userName = entry.get(directory.getUserNameAttribute());
            if (userName == null) {
                continue;
            }
            found.add(userName);
            // The name is recorded before the save, so a user whose save fails is only logged and
            // stays active; one failing entry does not stop the scan.
            try {
                synchronizer.save(userName, entry);
            } catch (Exception e) {
                logger.warn("Cannot bring user " + userName + " from the directory", e);
            }
        }
        IUserManager userManager = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
        for (User user : userManager.getUsers()) {
            if (user.isExternallyAuthenticated() && user.isActive() && !found.contains(user.getUserName())) {
                user.setActive(false);
                user.setPassword(null);
                userManager.updateUser(user);
                logger.info("User " + user.getUserName() + " is no longer in the directory, made inactive");
            }
        }
        // The count covers every recorded name, failed saves included.
        logger.info("Directory scan done: " + found.size() + " users");
    }

    public void setDirectory(LdapDirectory directory) {
        this.directory = directory;
    }

    public void setSynchronizer(LdapUserSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }
}
