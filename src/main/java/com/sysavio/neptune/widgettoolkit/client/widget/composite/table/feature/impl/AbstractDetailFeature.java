package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;

/**
 * A detail feature whose records are known in the anchor through a key serializer. By default
 * no column links to the detail and both the create and the delete buttons show.
 */
public abstract class AbstractDetailFeature<K, R extends Record<K>> implements DetailFeature<K, R> {

    private final KeySerializer<K> keySerializer;

    protected AbstractDetailFeature(KeySerializer<K> keySerializer) {
        this.keySerializer = keySerializer;
    }

    public KeySerializer<K> getKeySerializer() {
        return keySerializer;
    }

    public boolean hasDetailLink(Column<?, R> column) {
        return false;
    }

    public boolean showCreateButton() {
        return true;
    }

    public boolean showDeleteButton() {
        return true;
    }
}
