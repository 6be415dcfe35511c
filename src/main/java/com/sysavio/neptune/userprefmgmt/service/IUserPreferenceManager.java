package com.sysavio.neptune.userprefmgmt.service;

import com.sysavio.neptune.realm.persist.UserPreference;

import java.util.List;

/**
 * Keeps the preferences of the calling user, per component and type.
 */
public interface IUserPreferenceManager {

    void create(List<UserPreference> preferences);

    /**
     * @return the preferences of the calling user of that component and type
     */
    List<UserPreference> getPreferences(String component, String type);

    /**
     * Deletes the preferences of the calling user of that component and type.
     */
    void deletePreferences(String component, String type);
}
