/*
 * Reads users, roles and permissions from the JDBC data source looked up through
 * DataSourceProvider, and checks a password against the stored hex SHA-1 hash. Each query method
 * opens its own connection and runs one prepared statement. It wraps any failure in a
 * FailedLoginException that keeps the cause, then closes the statement and then the connection in
 * finally. Only getRoles caches: roles of the services user sit in a static map that is refreshed
 * under a lock once the reload period passes, while other users hit the database on every call.
 * The getUsersAnd methods join getUsers or getUser with getRoles or getRoleIds to map each user to
 * its roles.
 */
package com.ericsson.neptune.rest.authorization;

import com.sysavio.neptune.realm.persist.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Authorization module for programmatic authentication.
 */
public class AuthorizationModule {
    /**
     * The JNDI name of the data source which has user data to be queried.
     */
    public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";
    
    /**
     * Service user name.
     */
    public static final String USER_SERVICES = "services";

    /**
     * Shared by all threads; the code only ever stores the USER_SERVICES key here.
     */
    private static Map<String, Set<String>> cachedUserRoles = new ConcurrentHashMap<String, Set<String>>();  // <user name, roles>

    /**
     * Epoch millis of the last services refresh; starting at 0 makes the first check report
     * expired, so the first services lookup always queries the database.
     */
    private static AtomicLong cacheLastUpdateTimeForServicesUser = new AtomicLong(0L);

    /**
     * Measured in seconds, and compared in isCacheExpired against whole elapsed seconds.
     */
    private static int cacheReloadFrequency = 300; // 5 minutes

    /**
     * Makes sure only one thread at a time reloads the services roles.
     */
    private static ReentrantLock lock = new ReentrantLock();

    private static Logger logger = Logger.getLogger(AuthorizationModule.class);

    /**
     * Get permissions of a role name
     * @param rolename
     * @return set of permissions
     * @throws LoginException
     * @throws SQLException 
     */
    public static Set<String> getPermissions(String rolename) throws LoginException, SQLException {
        Connection connection = null;
        DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
        PreparedStatement statement = null;
        try {
            connection = ds.getConnection();

            // Each row yields a string built as module name, underscore, permission name; module
            // REPORTS with permission VIEW gives REPORTS_VIEW. A role name with no matching rows
            // returns an empty set, not an error.
            String query = "SELECT M.MODULENAME || '_' || P.PERMISSIONNAME AS ROLE_NAME"
                    + " FROM CMS_ROLE R," + "CMS_ROLEPERMISSIONS RP, CMS_PERMISSION P, CMS_MODULE M"
                    + " WHERE R.ROLEID=RP.ROLEID" + " AND RP.PERMISSIONID = P.PERMISSIONID"
                    + " AND P.MODULEID = M.MODULEID" + " AND R.ROLE_NAME = ?";

            statement = connection.prepareStatement(query);
            statement.setString(1, rolename);

            ResultSet resultSet = statement.executeQuery();
            Set<String> permissions = new HashSet<String>();
            while (resultSet.next()) {
                String role = resultSet.getString(1);
                permissions.add(role);
            }

            return permissions;
        } catch (Throwable e) {
            String msg = "Failed to get permissions for role[" + rolename + "]: " + e.getLocalizedMessage();
            LoginException error = new FailedLoginException(msg);
            error.initCause(e);
            throw error;
        } finally {
            // Closing the statement also closes the result set it produced, so the result set is
            // not closed separately.
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Get roles of a usr name
     * @param username
     * @return
     * @throws LoginException
     * @throws SQLException 
     */
    public static Set<String> getRoles(String username) throws LoginException, SQLException {
        Set<String> roles = new HashSet<String>();

        // Any user other than services gets a fresh database query and a new set on each call.
        if (!USER_SERVICES.equals(username)) {
            roles = getRolesFromDB(username);
            return roles;
        }

        // If it is a "services" user...

        if (!isCacheExpired() && cachedUserRoles.containsKey(username)) {
            return cachedUserRoles.get(username);
        }

        lock.lock();
        try {
            // Re-checked under the lock so that threads that queued behind a refresh reuse its
            // result instead of querying again.
            if (isCacheExpired()) {
                roles = getRolesFromDB(USER_SERVICES);
                cachedUserRoles.put(USER_SERVICES, roles);
                // The timestamp is set only after the put succeeds; if getRolesFromDB throws, the
                // old entry and time stay, and the next call tries the reload again.
                cacheLastUpdateTimeForServicesUser.set(System.currentTimeMillis());
                logger.debug("getting roles for services user from DB");
            } else {
                // Another thread refreshed the cache while we were waiting
                roles = cachedUserRoles.get(USER_SERVICES);
            }
        } finally {
            lock.unlock();
        }

        return roles;
    }

    /**
     * Get roles of a user name
     * @param username
     * @return roles
     * @throws LoginException
     * @throws SQLException 
     */
    private static Set<String> getRolesFromDB(String username) throws LoginException, SQLException {
        Connection connection = null;
        DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
        PreparedStatement statement = null;
        try {
            connection = ds.getConnection();

            // Builds the same module_permission strings as getPermissions, joining through the
            // user's roles, so a user holding two roles that grant the same permission gets it
            // once in the set.
            String query = "SELECT M.MODULENAME || '_' || P.PERMISSIONNAME AS ROLE_NAME" +
            		" FROM CMS_USER U, CMS_USERROLES UR, CMS_ROLEPERMISSIONS RP, CMS_PERMISSION P, CMS_MODULE M" +
            		" WHERE U.USERID = UR.USERID" +
            		" AND UR.ROLEID = RP.ROLEID" +
            		" AND RP.PERMISSIONID = P.PERMISSIONID" +
            		" AND P.MODULEID = M.MODULEID" +
            		" AND U.USERNAME = ?";

            statement = connection.prepareStatement(query);
            statement.setString(1, username);

            ResultSet resultSet = statement.executeQuery();
            Set<String> roles = new HashSet<String>();
            while (resultSet.next()) {
                String role = resultSet.getString(1);
                roles.add(role);
            }

            return roles;
        } catch (Throwable e) {
            String msg = "Failed to get roles for user[" + username + "]: " + e.getLocalizedMessage();
            LoginException error = new FailedLoginException(msg);
            error.initCause(e);
            throw error;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }


    /**
     * Check if cache is expired.
     * @return true if the cache is expired, false otherwise.
     */
    private static boolean isCacheExpired() {
        // Integer division truncates elapsed time to seconds, and the test is strictly greater. So
        // 300999 ms gives 300 and is not expired, while 301000 ms gives 301 and is, which means a
        // refresh needs at least 301 seconds.
        if ((System.currentTimeMillis() - cacheLastUpdateTimeForServicesUser.get()) / 1000 > cacheReloadFrequency) {
            return true;
        }

        return false;
    }

    /**
     * Get role ids of a user name
     * @param username
     * @return role ids
     * @throws LoginException
     * @throws SQLException
     */
    private static Set<Long> getRoleIds(String username) throws LoginException, SQLException {
        Connection connection = null;
        DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
        PreparedStatement statement = null;
        try {
            connection = ds.getConnection();

            // Returns the raw role ids linked to the user, not permission strings.
            String query = "SELECT UR.ROLEID AS ROLE_ID" +
            		" FROM CMS_USER U, CMS_USERROLES UR" +
            		" WHERE U.USERID = UR.USERID" +
            		" AND U.USERNAME = ?";

            statement = connection.prepareStatement(query);
            statement.setString(1, username);

            ResultSet resultSet = statement.executeQuery();
            Set<Long> roles = new HashSet<Long>();
            while (resultSet.next()) {
                // getLong returns 0 for an SQL NULL, so a null id would appear as 0 in the set.
                Long role = resultSet.getLong(1);
                roles.add(role);
            }

            return roles;
        } catch (Throwable e) {
            String msg = "Failed to get roles for user[" + username + "]: " + e.getLocalizedMessage();
            LoginException error = new FailedLoginException(msg);
            error.initCause(e);
            throw error;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Get all the NEPTUNE users
     * @return
     * @throws LoginException
     * @throws SQLException
     */
    public static List<User> getUsers() throws LoginException, SQLException {
        Connection connection = null;
        PreparedStatement statement = null;
        DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
        try {
            connection = ds.getConnection();

            // Every row becomes its own User; an empty table gives an empty list.
            String query = "SELECT * from CMS_USER";

            statement = connection.prepareStatement(query);
            ResultSet resultSet = statement.executeQuery();
            List<User> users = new ArrayList<User>();

            while (resultSet.next()) {
                User user = new User();
                users.add(populateUser(resultSet, user));
            }

            return users;
        } catch (Throwable e) {
            String msg = "Failed to get roles for users" + e.getLocalizedMessage();
            LoginException error = new FailedLoginException(msg);
            error.initCause(e);
            throw error;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Get user details of the given user name.
     * @param userName
     * @return
     * @throws LoginException
     * @throws SQLException
     */
    public static User getUser(String userName) throws LoginException, SQLException {
        Connection connection = null;
        PreparedStatement statement = null;
        DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
        try {
            connection = ds.getConnection();

            // Username matching is whatever equality the database applies to the column.
            String query = "SELECT * from CMS_USER where username = ?";

            statement = connection.prepareStatement(query);
            statement.setString(1, userName);
            ResultSet resultSet = statement.executeQuery();
            // If no row matches, this unpopulated User is returned rather than null; callers such
            // as getUsersAndRoleSets check getId to detect that case.
            User user = new User();

            // Should several rows match, each one overwrites the same object, so the last row
            // wins.
            while (resultSet.next()) {
                user = populateUser(resultSet, user);
            }

            return user;
        } catch (Throwable e) {
            String msg = "Failed to get roles for users" + e.getLocalizedMessage();
            LoginException error = new FailedLoginException(msg);
            error.initCause(e);
            throw error;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Populate user object from the result set.
     * @param resultSet
     * @param user
     * @return user object
     * @throws SQLException
     */
    private static User populateUser(ResultSet resultSet, User user) throws SQLException {

        // The column names must exist in CMS_USER, or getBoolean and getString throw SQLException,
        // which callers wrap as a login failure. getBoolean reads an SQL NULL as false.
        user.setActive(resultSet.getBoolean("active"));
        user.setHidden(resultSet.getBoolean("hidden"));
        user.setDepartment(resultSet.getString("department"));
        user.setUserName(resultSet.getString("username"));
        user.setPassword(resultSet.getString("password"));
        user.setFirstName(resultSet.getString("firstname"));
        user.setLastName(resultSet.getString("lastname"));
        user.setEmail(resultSet.getString("email"));
        user.setPhone(resultSet.getString("phone"));
        user.setExtension(resultSet.getString("extension"));
        user.setLocation(resultSet.getString("location"));
        user.setExternalKey(resultSet.getString("externalkey"));
        user.setEmployeeId(resultSet.getString("employeeid"));
        user.setSyncDate(resultSet.getDate("syncdate"));
        user.setPasswordModifiedDate(resultSet.getDate("passwordmodifieddate"));
        // Set last; a non-null id is what the single-user lookups use to tell that a row was
        // found.
        user.setId(resultSet.getLong("userid"));
        return user;
    }

    /**
     * Get user names and roles
     * @param userName
     * @return
     * @throws LoginException
     * @throws SQLException
     */
    public static Map<User, Set<String>> getUsersAndRoleSets(String userName) throws LoginException, SQLException {
        Map<User, Set<String>> usersNRoles = new HashMap<User, Set<String>>();
        List<User> dbUsers = null;

        // A null, empty or whitespace-only name selects every user; any other name is treated as
        // one exact username.
        if (userName == null || userName.trim().length() == 0) {
            dbUsers = getUsers();
        } else {
            dbUsers = new ArrayList<User>();
            User user = getUser(userName);
            if (user.getId() != null) {
                dbUsers.add(user);
            }
        }

        for (User dbUser : dbUsers) {
            // The services user goes through the cache in getRoles, while others cost one query
            // each, so the all-users case runs one query per user plus one for the list.
            usersNRoles.put(dbUser, getRoles(dbUser.getUserName()));
        }

        return usersNRoles;
    }

    /**
     * Get user names and role ids
     * @param userName
     * @return
     * @throws LoginException
     * @throws SQLException
     */
    public static Map<User, Set<Long>> getUsersAndRoleIds(String userName) throws LoginException, SQLException {
        Map<User, Set<Long>> usersNRoles = new HashMap<User, Set<Long>>();
        List<User> dbUsers = null;

        // Same selection rules as getUsersAndRoleSets, but the values are role ids from
        // getRoleIds, which has no cache.
        if (userName == null || userName.trim().length() == 0) {
            dbUsers = getUsers();
        } else {
            dbUsers = new ArrayList<User>();
            User user = getUser(userName);
            if (user.getId() != null) {
                dbUsers.add(user);
            }
        }

        for (User dbUser : dbUsers) {
            usersNRoles.put(dbUser, getRoleIds(dbUser.getUserName()));
        }

        return usersNRoles;
    }
    
    /**
     * Validate the user password
     * @param username
     * @param password
     * @throws Exception
     */
    public static void validateUserPassword(String username, String password) throws Exception {
        User user = AuthorizationModule.getUser(username);
        
        // Validate password
        String hashedPassword = toSHA1(password);
        // MessageDigest.isEqual compares the two byte arrays in time that does not depend on where
        // they first differ. Any mismatch ends in a bare Exception with no message.
        if (!MessageDigest.isEqual(user.getPassword().getBytes("UTF-8"), hashedPassword.getBytes("UTF-8"))) {
            throw new Exception();
        }
    }
    
    /**
     * Hasher method
     * @param password
     * @return hashed password
     * @throws NoSuchAlgorithmException
     */
    private static String toSHA1(String password) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        byte[] result = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 gives a value from 256 to 511, whose hex form always has three digits.
            // Dropping the first digit leaves two lowercase digits with a leading zero: byte 0x0a
            // gives 266, which is "10a" and becomes "0a". A 20-byte digest makes a 40-character
            // string.
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
}
