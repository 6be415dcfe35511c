/*
 * Reads and writes users through RealmJdbc. Every read maps rows with mapUser, then withRoles
 * attaches each user's roles and each role's permissions from RoleManager. createUser and
 * updateUser first run validate, which resolves the given roles from the database and runs each
 * IUserValidityService. They then write the user row, rewrite its CMS_USERROLES rows through
 * saveRoles, read the user back by name and hand that copy to each IUserActionCallback. deleteUser
 * asks every callback before the row is removed and tells them after it.
 */
package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.RealmJdbc;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.RoleManager;
import com.sysavio.neptune.util.ServiceProviders;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * The users (CMS_USER) and the roles they hold (CMS_USERROLES), each with its permissions. Passwords are kept as the
 * SHA-1 of the password in hex, as the sign-in checks them. Each IUserValidityService found by
 * ServiceLoader checks a user before it is saved; each IUserActionCallback is told of created,
 * updated and deleted users and may refuse a delete.
 */
@Stateless
@Local(IUserManager.class)
public class UserManager implements IUserManager {

    /**
     * The column order here is the order mapUser reads by index, from 1 (USERID) to 17
     * (PASSWORDMODIFIEDDATE); adding or moving a column needs the same change there.
     */
    private static final String USER_COLUMNS = "U.USERID, U.USERNAME, U.PASSWORD, U.FIRSTNAME, U.LASTNAME, U.EMAIL,"
            + " U.PHONE, U.EXTENSION, U.LOCATION, U.DEPARTMENT, U.EMPLOYEEID, U.EXTERNALKEY, U.ACTIVE, U.HIDDEN,"
            + " U.EXTERNALLYAUTHENTICATED, U.SYNCDATE, U.PASSWORDMODIFIEDDATE";
    private static final String SELECT_USER = "SELECT " + USER_COLUMNS + " FROM CMS_USER U WHERE U.USERNAME = ?";
    private static final String SELECT_USER_BY_ID = "SELECT " + USER_COLUMNS + " FROM CMS_USER U WHERE U.USERID = ?";
    private static final String SELECT_USERS = "SELECT " + USER_COLUMNS + " FROM CMS_USER U ORDER BY U.USERNAME";
    private static final String COUNT_USERS_LIKE = "SELECT COUNT(*) FROM CMS_USER U WHERE LOWER(U.USERNAME) LIKE ?";
    /**
     * DISTINCT keeps a user once even when several of the user's roles grant the same permission.
     */
    private static final String SELECT_USERS_WITH_PERMISSION = "SELECT DISTINCT " + USER_COLUMNS
            + " FROM CMS_USER U, CMS_USERROLES UR, CMS_ROLEPERMISSIONS RP, CMS_PERMISSION P, CMS_MODULE M"
            + " WHERE U.USERID = UR.USERID AND UR.ROLEID = RP.ROLEID AND RP.PERMISSIONID = P.PERMISSIONID"
            + " AND P.MODULEID = M.MODULEID AND M.MODULENAME = ? AND P.PERMISSIONNAME = ?";
    /**
     * The fifth column counts every holder of the role, not just this user, and mapRole stores it
     * as the role's user count; SELECT_ROLE_BY_ID returns the same five columns so mapRole serves
     * both.
     */
    private static final String SELECT_ROLES = "SELECT R.ROLEID, R.ROLE_NAME, R.DESCRIPTION, R.HIDDEN,"
            + " (SELECT COUNT(*) FROM CMS_USERROLES X WHERE X.ROLEID = R.ROLEID) FROM CMS_ROLE R, CMS_USERROLES UR"
            + " WHERE R.ROLEID = UR.ROLEID AND UR.USERID = ?";
    private static final String SELECT_ROLE_BY_ID = "SELECT R.ROLEID, R.ROLE_NAME, R.DESCRIPTION, R.HIDDEN,"
            + " (SELECT COUNT(*) FROM CMS_USERROLES X WHERE X.ROLEID = R.ROLEID) FROM CMS_ROLE R WHERE R.ROLEID = ?";
    /**
     * The sixteen parameters are bound in the order createUser passes them; USERID is not listed
     * and comes back as the generated key.
     */
    private static final String INSERT_USER = "INSERT INTO CMS_USER (USERNAME, PASSWORD, FIRSTNAME, LASTNAME, EMAIL,"
            + " PHONE, EXTENSION, LOCATION, DEPARTMENT, EMPLOYEEID, EXTERNALKEY, ACTIVE, HIDDEN, EXTERNALLYAUTHENTICATED,"
            + " SYNCDATE, PASSWORDMODIFIEDDATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * PASSWORD and PASSWORDMODIFIEDDATE are left out, so an update keeps the stored hash unless
     * UPDATE_PASSWORD runs as well.
     */
    private static final String UPDATE_USER = "UPDATE CMS_USER SET USERNAME = ?, FIRSTNAME = ?, LASTNAME = ?, EMAIL = ?,"
            + " PHONE = ?, EXTENSION = ?, LOCATION = ?, DEPARTMENT = ?, EMPLOYEEID = ?, EXTERNALKEY = ?, ACTIVE = ?,"
            + " HIDDEN = ?, EXTERNALLYAUTHENTICATED = ?, SYNCDATE = ? WHERE USERID = ?";
    private static final String UPDATE_PASSWORD = "UPDATE CMS_USER SET PASSWORD = ?, PASSWORDMODIFIEDDATE = ? WHERE USERID = ?";
    private static final String DELETE_USER = "DELETE FROM CMS_USER WHERE USERID = ?";
    private static final String DELETE_USER_ROLES = "DELETE FROM CMS_USERROLES WHERE USERID = ?";
    private static final String INSERT_USER_ROLE = "INSERT INTO CMS_USERROLES (USERID, ROLEID) VALUES (?, ?)";

    /**
     * The only sort names getUsers puts into the SQL text; each one, upper-cased, is a CMS_USER
     * column, so "firstName" orders by U.FIRSTNAME.
     */
    private static final List<String> SORT_FIELDS = Arrays.asList("userName", "firstName", "lastName", "email",
            "department", "location", "employeeId", "active");

    @Override
    public User getUser(String userName) {
        // queryOne gives null when no row matches and withRoles passes null through, so an unknown
        // name yields null.
        return withRoles(RealmJdbc.queryOne(SELECT_USER, UserManager::mapUser, userName));
    }

    @Override
    public List<User> getUsers() {
        return withRoles(RealmJdbc.query(SELECT_USERS, UserManager::mapUser));
    }

    @Override
    public SearchResult<User> getUsers(String userNameFilter, SearchMetadata searchMetadata) {
        // A null filter gives "%%", which matches every name; " Ad " gives "%ad%", and with LOWER
        // on the column the match ignores case.
        String like = "%" + (userNameFilter == null ? "" : userNameFilter.trim().toLowerCase()) + "%";
        SearchMetadata metadata = searchMetadata == null ? new SearchMetadata() : searchMetadata;
        // A sort field that is null or not in SORT_FIELDS falls back to userName; any order other
        // than Descending sorts ascending.
        String sortField = SORT_FIELDS.contains(metadata.getSortField()) ? metadata.getSortField() : "userName";
        String order = metadata.getSortOrder() == SearchMetadata.SortOrder.Descending ? " DESC" : " ASC";
        StringBuilder sql = new StringBuilder("SELECT ").append(USER_COLUMNS)
                .append(" FROM CMS_USER U WHERE LOWER(U.USERNAME) LIKE ? ORDER BY U.").append(sortField.toUpperCase())
                .append(order);
        int max = metadata.getMaximumRecordCount();
        Object[] params;
        // A maximum of zero or less means no page size, so only the offset is applied; a negative
        // start record is clamped to 0.
        if (max > 0) {
            sql.append(" LIMIT ? OFFSET ?");
            params = new Object[] { like, max, Math.max(0, metadata.getStartRecord()) };
        } else {
            sql.append(" OFFSET ?");
            params = new Object[] { like, Math.max(0, metadata.getStartRecord()) };
        }
        SearchResult<User> result = new SearchResult<User>();
        result.setRecords(withRoles(RealmJdbc.query(sql.toString(), UserManager::mapUser, params)));
        // The count uses the same filter but no paging, so it is the total number of matches, e.g.
        // 57 while a page of 20 records is returned.
        Long count = RealmJdbc.queryOne(COUNT_USERS_LIKE, r -> r.getLong(1), like);
        result.setCount(count == null ? 0 : count.intValue());
        return result;
    }

    @Override
    public List<User> getUsersWithPermission(String moduleName, String permissionName) {
        return withRoles(RealmJdbc.query(SELECT_USERS_WITH_PERMISSION, UserManager::mapUser, moduleName,
                permissionName));
    }

    @Override
    public User createUser(User user) throws UserValidationException, UserActionException {
        // validate runs before the duplicate check, so validators also see users whose name is
        // already taken.
        validate(user);
        if (getUser(user.getUserName()) != null) {
            throw new UserValidationException("The user " + user.getUserName() + " exists already.");
        }
        Date now = new Date();
        // The password is stored as its hash, and PASSWORDMODIFIEDDATE is set only when a password
        // was given; without one, both stay null.
        Long id = RealmJdbc.insert(INSERT_USER, "userid", user.getUserName(), hash(user.getPassword()),
                user.getFirstName(), user.getLastName(), user.getEmail(), user.getPhone(), user.getExtension(),
                user.getLocation(), user.getDepartment(), user.getEmployeeId(), user.getExternalKey(), user.isActive(),
                user.isHidden(), user.isExternallyAuthenticated(), user.getSyncDate(),
                user.getPassword() == null ? null : now);
        user.setId(id);
        // Needs the generated id set on the line before, since each role link is written with
        // user.getId().
        saveRoles(user);
        // Read back so that callbacks and the caller get the stored row with its roles and
        // permissions, not the object passed in.
        User created = getUser(user.getUserName());
        // Callbacks run after the row and roles are written; the first UserActionException ends
        // the loop and reaches the caller.
        for (IUserActionCallback callback : callbacks()) {
            callback.onCreate(created);
        }
        return created;
    }

    @Override
    public User updateUser(User user) throws UserValidationException, UserActionException {
        validate(user);
        // Existence is checked by id, so the user name itself may change in this update.
        if (user.getId() == null || RealmJdbc.queryOne(SELECT_USER_BY_ID, UserManager::mapUser, user.getId()) == null) {
            throw new UserValidationException("The user " + user.getUserName() + " does not exist.");
        }
        RealmJdbc.update(UPDATE_USER, user.getUserName(), user.getFirstName(), user.getLastName(), user.getEmail(),
                user.getPhone(), user.getExtension(), user.getLocation(), user.getDepartment(), user.getEmployeeId(),
                user.getExternalKey(), user.isActive(), user.isHidden(), user.isExternallyAuthenticated(),
                user.getSyncDate(), user.getId());
        // A null or empty password keeps the stored hash and its modified date; any other value is
        // hashed and stamps the date.
        if (user.getPassword() != null && !user.getPassword().isEmpty()) {
            RealmJdbc.update(UPDATE_PASSWORD, hash(user.getPassword()), new Date(), user.getId());
        }
        // All role links are deleted and then written again from user.getRoles(); when that set is
        // null, saveRoles writes none and the user ends with no roles.
        RealmJdbc.update(DELETE_USER_ROLES, user.getId());
        saveRoles(user);
        // Read back by the name just written, so a renamed user is found under its new name.
        User updated = getUser(user.getUserName());
        for (IUserActionCallback callback : callbacks()) {
            callback.onUpdate(updated);
        }
        return updated;
    }

    @Override
    public void deleteUser(Long userKey) throws UserActionException {
        // Loaded with its roles before the delete so callbacks see what the user held.
        User user = withRoles(RealmJdbc.queryOne(SELECT_USER_BY_ID, UserManager::mapUser, userKey));
        // An unknown key is ignored: no callback runs and nothing is thrown.
        if (user == null) {
            return;
        }
        // The callbacks are loaded once, so the same instances are asked before and told after the
        // delete.
        List<IUserActionCallback> callbacks = callbacks();
        // An onBeforeDelete that throws stops here, before DELETE_USER and any onDelete run.
        for (IUserActionCallback callback : callbacks) {
            callback.onBeforeDelete(user);
        }
        RealmJdbc.update(DELETE_USER, userKey);
        for (IUserActionCallback callback : callbacks) {
            callback.onDelete(user);
        }
    }

    private void validate(User user) throws UserValidationException {
        // The name is trimmed first, so a name made only of spaces is refused too.
        if (user == null || user.getUserName() == null || user.getUserName().trim().isEmpty()) {
            throw new UserValidationException("A user needs a user name.");
        }
        if (user.getRoles() != null) {
            // Callers may give the roles by id only; the validators read their names and permissions.
            Set<Role> roles = new HashSet<Role>();
            for (Role role : user.getRoles()) {
                // A role without an id, or whose id has no row, is kept as given; a found one is
                // replaced by its stored fields and permissions.
                Role stored = role.getId() == null ? null
                        : withPermissions(RealmJdbc.queryOne(SELECT_ROLE_BY_ID, UserManager::mapRole, role.getId()));
                roles.add(stored == null ? role : stored);
            }
            // Replaces the caller's role set, so after validate the caller's object holds the
            // resolved roles.
            user.setRoles(roles);
        }
        // Each validator sees the roles resolved above; the first one that throws stops the save
        // before anything is written.
        for (IUserValidityService service : ServiceProviders.load(IUserValidityService.class)) {
            service.validate(user);
        }
    }

    /**
     * The callbacks are loaded anew through ServiceProviders on each call.
     */
    private static List<IUserActionCallback> callbacks() {
        return ServiceProviders.load(IUserActionCallback.class);
    }

    private static void saveRoles(User user) {
        if (user.getRoles() == null) {
            return;
        }
        Set<Long> done = new HashSet<Long>();
        for (Role role : user.getRoles()) {
            // Roles without an id are skipped, and an id already written is not written again;
            // roles with ids 3, 3 and none give a single row, for 3.
            if (role.getId() != null && done.add(role.getId())) {
                RealmJdbc.update(INSERT_USER_ROLE, user.getId(), role.getId());
            }
        }
    }

    private static List<User> withRoles(List<User> users) {
        // Runs one role query per user plus one permission lookup per role, so long lists cost
        // many queries.
        for (User user : users) {
            withRoles(user);
        }
        return users;
    }

    private static User withRoles(User user) {
        if (user != null) {
            List<Role> roles = RealmJdbc.query(SELECT_ROLES, UserManager::mapRole, user.getId());
            for (Role role : roles) {
                withPermissions(role);
            }
            // The user's roles are replaced with what the database holds; a user with no links
            // gets an empty set.
            user.setRoles(new HashSet<Role>(roles));
        }
        return user;
    }

    private static Role withPermissions(Role role) {
        if (role != null) {
            role.setPermissions(RoleManager.getPermissions(role.getId()));
        }
        return role;
    }

    private static Role mapRole(ResultSet r) throws SQLException {
        Role role = new Role();
        // Reads by index in the column order of SELECT_ROLES and SELECT_ROLE_BY_ID.
        role.setId(r.getLong(1));
        role.setName(r.getString(2));
        role.setDescription(r.getString(3));
        role.setHidden(r.getBoolean(4));
        role.setUserCount(r.getInt(5));
        return role;
    }

    /**
     * @return the SHA-1 of the password in lower-case hex, or null for none
     */
    static String hash(String password) {
        if (password == null) {
            return null;
        }
        try {
            // The UTF-8 bytes of the password are digested into 20 bytes, which give 40 hex
            // digits.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Adding 0x100 forces three hex digits, so dropping the first keeps any leading
                // zero: byte 0x0a gives 266, "10a", then "0a"; byte -1 masks to 255, giving 511,
                // "1ff", then "ff".
                hex.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown as the unchecked EJBException.
            throw new EJBException(e);
        }
    }

    /**
     * Reads by index in the order of USER_COLUMNS; the password field receives the stored hash,
     * not clear text.
     */
    static User mapUser(ResultSet r) throws SQLException {
        User user = new User();
        user.setId(r.getLong(1));
        user.setUserName(r.getString(2));
        user.setPassword(r.getString(3));
        user.setFirstName(r.getString(4));
        user.setLastName(r.getString(5));
        user.setEmail(r.getString(6));
        user.setPhone(r.getString(7));
        user.setExtension(r.getString(8));
        user.setLocation(r.getString(9));
        user.setDepartment(r.getString(10));
        user.setEmployeeId(r.getString(11));
        user.setExternalKey(r.getString(12));
        user.setActive(r.getBoolean(13));
        user.setHidden(r.getBoolean(14));
        user.setExternallyAuthenticated(r.getBoolean(15));
        user.setSyncDate(r.getTimestamp(16));
        user.setPasswordModifiedDate(r.getTimestamp(17));
        return user;
    }
}
