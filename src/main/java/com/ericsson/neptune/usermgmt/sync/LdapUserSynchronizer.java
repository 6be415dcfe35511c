/*
 * Copies a directory user into the user table. syncUser finds the entry, calls authenticate with
 * the password, and calls save only if that returns without throwing; the scanner calls save
 * directly. save reads the row through the injected user manager, then creates or updates it,
 * overwriting the profile fields from the entry on every call. directory must be set before
 * syncUser is used; defaultRole may stay null.
 */
package com.ericsson.neptune.usermgmt.sync;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Date;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Brings directory users into the user table. A new user gets the role named by defaultRole
 * (when it exists); a known user keeps its roles. The user's names, mail, phone, department,
 * location and employee number come from the inetOrgPerson attributes of its entry.
 */
public class LdapUserSynchronizer implements IUserSynchronizer {

    private static final Logger logger = Logger.getLogger(LdapUserSynchronizer.class);

    private LdapDirectory directory;
    private String defaultRole;

    @Override
    public void syncUser(String userName, String password) throws Exception {
        LdapDirectory.Entry entry = directory.findUser(userName);
        // A name with no entry throws IllegalArgumentException before anything is read or written.
        if (entry == null) {
            throw new IllegalArgumentException("User " + userName + " is not in the directory");
        }
        directory.authenticate(entry, password);
        save(userName, entry);
    }

    /**
     * Creates or updates the user from its directory entry.
     *
     * @return the saved user
     */
    public User save(String userName, LdapDirectory.Entry entry) throws Exception {
        IUserManager userManager = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
        User user = userManager.getUser(userName);
        boolean created = user == null;
        if (created) {
            user = new User();
            user.setUserName(userName);
            user.setActive(true);
            user.setRoles(new HashSet<Role>());
            // A blank or all-space defaultRole adds no role; otherwise it is trimmed before the
            // lookup, and a role the manager does not find leaves the set empty.
            if (defaultRole != null && !defaultRole.trim().isEmpty()) {
                Role role = InjectionUtil.injectInstance("cms/RoleManager/local", IRoleManager.class)
                        .getRole(defaultRole.trim());
                if (role != null) {
                    user.getRoles().add(role);
                }
            }
        } else {
            // A known user keeps its roles and active flag; only its stored password is set to
            // null before the update.
            user.setPassword(null);
        }
        user.setFirstName(entry.get("givenName"));
        user.setLastName(entry.get("sn"));
        user.setEmail(entry.get("mail"));
        user.setPhone(entry.get("telephoneNumber"));
        user.setDepartment(entry.get("departmentNumber"));
        user.setLocation(entry.get("l"));
        user.setEmployeeId(entry.get("employeeNumber"));
        // The entry's DN is written as the external key on every save, not only on creation.
        user.setExternalKey(entry.getDn());
        user.setExternallyAuthenticated(true);
        user.setSyncDate(new Date());
        // The user the manager returns, not the local object, is what save returns.
        User saved = created ? userManager.createUser(user) : userManager.updateUser(user);
        logger.info((created ? "Created" : "Updated") + " user " + userName + " from " + entry.getDn());
        return saved;
    }

    public void setDirectory(LdapDirectory directory) {
        this.directory = directory;
    }

    public void setDefaultRole(String defaultRole) {
        this.defaultRole = defaultRole;
    }
}
