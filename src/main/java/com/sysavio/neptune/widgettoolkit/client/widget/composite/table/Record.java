package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * A row of a table, known by its key.
 *
 * @param <K> the type of the key
 */
public interface Record<K> {

    K getKey();
}
