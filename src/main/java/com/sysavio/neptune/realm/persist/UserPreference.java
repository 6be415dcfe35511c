/*
 * Holds one stored user preference as a plain serializable bean: an id plus string fields naming
 * the user, the component, the value's type, the key and the value. There is no checking, and each
 * setter stores its argument as given, null included.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A preference of a user (table CMS_USERPREFERENCE): a key and value of a type, per component.
 */
public class UserPreference implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null is a possible value here, unlike with a primitive long.
     */
    private Long id;

    private String userName;

    private String component;

    private String type;

    private String key;

    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
