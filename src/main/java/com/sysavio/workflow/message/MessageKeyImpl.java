/*
 * Holds the string that identifies one exchange. Keys compare by that string alone, so a key read
 * back from XML equals the key that was sent.
 */
package com.sysavio.workflow.message;

import java.io.Serializable;
import java.util.UUID;

public class MessageKeyImpl implements IMessageKey, Serializable {

    private static final long serialVersionUID = 1L;
    private final String key;

    /** A new, unique key. */
    public MessageKeyImpl() {
        this(UUID.randomUUID().toString());
    }

    public MessageKeyImpl(String key) {
        this.key = key;
    }

    public MessageKeyImpl(Long key) {
        // A null Long gives a null key, not the text "null".
        this(key == null ? null : key.toString());
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null key into the text "null" on both sides, so two null keys are
        // equal. Any IMessageKey with the same text also matches.
        return other instanceof IMessageKey && String.valueOf(key).equals(String.valueOf(((IMessageKey) other).getKey()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(key).hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
