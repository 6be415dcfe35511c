/*
 * Root of the list comparators, each turning two lists of one element type into a single Diff,
 * with shared static text and string-list comparators for subclasses.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

import java.util.List;

public abstract class ListComparator<T> {
    protected static ListComparator<String> simpleListComparator = new SimpleListComparator();
    protected static BaseComparator<String> simpleTextComparator = new SimpleTextComparator();
    public abstract Diff compare(List<T> list1, List<T> list2);
}
