/*
 * Root of the single-object comparators, each turning two objects into a Diff, with a shared
 * plain-text comparator for subclasses.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

public abstract class BaseComparator<T> {
    protected static BaseComparator<String> simpleTextComparator = new SimpleTextComparator();
    public abstract Diff compare(T object1, T object2);
}
