/*
 * Names the kind of a message by its UID string. Equality and hashing use only that string, so two
 * instances with the same UID work as the same map key.
 */
package com.sysavio.workflow.message;

import java.io.Serializable;

public class MessageUIDImpl implements IMessageUID, Serializable {

    private static final long serialVersionUID = 1L;
    private final String uid;

    public MessageUIDImpl(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public boolean equals(Object other) {
        // A null UID compares as the text "null", so two null UIDs are equal.
        return other instanceof IMessageUID && String.valueOf(uid).equals(String.valueOf(((IMessageUID) other).getUID()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(uid).hashCode();
    }

    @Override
    public String toString() {
        return uid;
    }
}
