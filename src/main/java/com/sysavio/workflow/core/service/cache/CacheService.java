/*
 * Keeps values by key in a LinkedHashMap in access order, behind a synchronized wrapper that every
 * call goes through. Each put or get moves its entry to the newest end, and after each insert the
 * oldest entry is dropped once the size passes the capacity. start does nothing and stop empties
 * the map.
 */
package com.sysavio.workflow.core.service.cache;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A cache of bounded size: once full, adding a value drops the least recently used one.
 */
public class CacheService<T> implements ICacheService<T> {

    private final String serviceName;
    private final Map<Serializable, T> entries;

    public CacheService(String serviceName, final int capacity) {
        this.serviceName = serviceName;
        // The true flag makes reads count as use: with capacity 2, add a, add b, get a, add c
        // drops b, not a.
        this.entries = Collections.synchronizedMap(new LinkedHashMap<Serializable, T>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Serializable, T> eldest) {
                // With a capacity of zero or less, size 1 already exceeds it, so each added entry
                // is removed at once.
                return size() > capacity;
            }
        });
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void start() {
    }

    /** Empties the cache. */
    @Override
    public void stop() {
        entries.clear();
    }

    @Override
    public void add(Serializable key, T value) {
        // Putting an existing key replaces its value and marks it as used; the size is unchanged,
        // so nothing is dropped.
        entries.put(key, value);
    }

    @Override
    public T get(Serializable key) {
        return entries.get(key);
    }

    @Override
    public T remove(Serializable key) {
        return entries.remove(key);
    }

    /** A copy of the keys, safe to iterate while the cache changes. */
    @Override
    public Set<Serializable> getKeys() {
        // Iterating a synchronized map's key set needs its lock; since even a get reorders
        // entries, copying without it could fail.
        synchronized (entries) {
            return new LinkedHashSet<Serializable>(entries.keySet());
        }
    }

    @Override
    public int count() {
        return entries.size();
    }
}
