package com.sysavio.cms.portal.content.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Utilities for Collection data structure</p>
 *
 */
public class CollectionUtil {

    private CollectionUtil() {
        // prevent instantiate
    }

    /**
     * <p>Plain paging algorithm</p>
     *
     * @param collection - collection to page (should be in a required order)
     * @param offset - offset to start paging
     * @param count - a page size to receive
     *
     * @return sub-list of collection with required elements range
     */
    public static <T> List<T> listPaging(List<T> collection, int offset, int count) {
        int size = collection.size();
        int fromIndex = offset;

        // A negative offset starts the page at the first element; an offset at or past the end
        // returns a new empty list.
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        else if (fromIndex >= size) {
            return new ArrayList<T>(0);
        }

        // A negative count falls back to a page of 10, while a count of 0 returns an empty list.
        if (count < 0) {
            count = 10;
        }

        // The page is clipped at the end of the list. For example, with size 25, offset 20 and
        // count 10, toIndex is 25 and the page holds 5 elements.
        int toIndex = Math.min(count + fromIndex, size);
        // The copy keeps the result from being a view backed by the caller's list.
        return new ArrayList<T>(collection.subList(fromIndex, toIndex));
    }
}
