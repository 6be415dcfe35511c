/*
 * A named service that can be started and stopped. It stores, fetches and removes values by
 * serializable key, and can list its keys and count its entries.
 */
package com.sysavio.workflow.core.service.cache;

import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.Set;

/**
 * A service holding values by key.
 */
public interface ICacheService<T> extends Service {

    void add(Serializable key, T value);

    T get(Serializable key);

    T remove(Serializable key);

    Set<Serializable> getKeys();

    int count();
}
