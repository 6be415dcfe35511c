/*
 * Stores, reads and deletes rows of CMS_USERPREFERENCE through RealmJdbc, keyed by user name,
 * component and type. Reads and deletes use the signed-in user's name from the authorization
 * service, while create uses it only for preferences that carry no user name.
 */
package com.sysavio.neptune.userprefmgmt.service;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.realm.persist.RealmJdbc;
import com.sysavio.neptune.realm.persist.UserPreference;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * The preferences of the calling user (CMS_USERPREFERENCE), per component and type.
 */
@Stateless
@Local(IUserPreferenceManager.class)
public class UserPreferenceManager implements IUserPreferenceManager {

    /**
     * Ordered by PREFERENCEID, so preferences come back in the order of their generated ids.
     */
    private static final String SELECT = "SELECT PREFERENCEID, USERNAME, COMPONENT, TYPE, PREFKEY, PREFVALUE"
            + " FROM CMS_USERPREFERENCE WHERE USERNAME = ? AND COMPONENT = ? AND TYPE = ? ORDER BY PREFERENCEID";
    private static final String INSERT = "INSERT INTO CMS_USERPREFERENCE (USERNAME, COMPONENT, TYPE, PREFKEY, PREFVALUE)"
            + " VALUES (?, ?, ?, ?, ?)";
    private static final String DELETE = "DELETE FROM CMS_USERPREFERENCE WHERE USERNAME = ? AND COMPONENT = ? AND TYPE = ?";

    /**
     * Injected by the container; currentUser asks it for the signed-in name on each call.
     */
    @EJB
    private IAuthorizationService authorizationService;

    /**
     * Saves the preferences; one without a user name is saved for the calling user.
     */
    @Override
    public void create(List<UserPreference> preferences) {
        for (UserPreference preference : preferences) {
            // currentUser is called only when a preference has no name, so saving preferences that
            // already carry names needs no signed-in user.
            String userName = preference.getUserName() != null ? preference.getUserName() : currentUser();
            preference.setUserName(userName);
            // The object passed in receives the user name and the generated id, so the caller sees
            // both afterwards.
            preference.setId(RealmJdbc.insert(INSERT, "preferenceid", userName, preference.getComponent(),
                    preference.getType(), preference.getKey(), preference.getValue()));
        }
    }

    @Override
    public List<UserPreference> getPreferences(String component, String type) {
        return RealmJdbc.query(SELECT, r -> {
            UserPreference preference = new UserPreference();
            preference.setId(r.getLong(1));
            preference.setUserName(r.getString(2));
            preference.setComponent(r.getString(3));
            preference.setType(r.getString(4));
            preference.setKey(r.getString(5));
            preference.setValue(r.getString(6));
            return preference;
        }, currentUser(), component, type);
    }

    @Override
    public void deletePreferences(String component, String type) {
        RealmJdbc.update(DELETE, currentUser(), component, type);
    }

    private String currentUser() {
        String userName = authorizationService.getUserName();
        // Without a signed-in user, every read, delete or unnamed create fails here with
        // EJBException before any SQL runs.
        if (userName == null) {
            throw new EJBException("No user is signed in");
        }
        return userName;
    }
}
