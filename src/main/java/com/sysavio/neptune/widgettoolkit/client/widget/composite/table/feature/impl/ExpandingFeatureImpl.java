package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingDataProvider;

/**
 * Rows that open to show child rows, which the provider fetches.
 *
 * @param <K> the type of the keys of the table's records
 * @param <R> the type of the table's records
 * @param <CK> the type of the keys of the child records
 * @param <CR> the type of the child records
 */
public class ExpandingFeatureImpl<K, R extends Record<K>, CK, CR extends Record<CK>> {

    private final ExpandingDataProvider<R, CK, CR> provider;

    public ExpandingFeatureImpl(ExpandingDataProvider<R, CK, CR> provider) {
        this.provider = provider;
    }

    public ExpandingDataProvider<R, CK, CR> getProvider() {
        return provider;
    }
}
