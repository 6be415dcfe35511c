/*
 * Holds a user's name and email. Ordering, equality and hashing all use only the user name, turned
 * into text by String.valueOf, so the email plays no part in any of them.
 */
package com.sysavio.workflow.auth;

import java.io.Serializable;

/**
 * A user who may be given tasks; users sort by user name.
 */
public class User implements Serializable, Comparable<User> {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String email;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int compareTo(User other) {
        // String.valueOf turns a null name into "null", so a user without a name sorts and
        // compares equal to a user named "null".
        return String.valueOf(userName).compareTo(String.valueOf(other.userName));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && String.valueOf(userName).equals(String.valueOf(((User) other).userName));
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal users always hash alike.
        return String.valueOf(userName).hashCode();
    }
}
