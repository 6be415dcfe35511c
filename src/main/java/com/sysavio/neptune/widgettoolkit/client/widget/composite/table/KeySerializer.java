package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Writes the key of a record into the history anchor and reads it back.
 */
public interface KeySerializer<K> {

    String toString(K key);

    K fromString(String keyString);
}
