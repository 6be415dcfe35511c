package com.ericsson.cms.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The results of a title search: one row per title with the values of the searched columns,
 * the count of all matching titles irrespective of paging, and whether more results follow.
 */
public class TitleSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<SearchRow> rows;
    private final long count;
    private final boolean hasMoreResults;

    /** An empty result. */
    public TitleSearchResult() {
        this(new ArrayList<SearchRow>(), 0L, false);
    }

    public TitleSearchResult(List<SearchRow> rows, long count, boolean hasMoreResults) {
        this.rows = rows;
        this.count = count;
        this.hasMoreResults = hasMoreResults;
    }

    public List<SearchRow> getRows() {
        return rows;
    }

    public long getCount() {
        return count;
    }

    public boolean hasMoreResults() {
        return hasMoreResults;
    }

    /** The row of the title, or null. */
    public SearchRow getRow(long titleId) {
        for (SearchRow row : rows) {
            if (row.getId() == titleId) {
                return row;
            }
        }
        return null;
    }

    /**
     * A title of the result: its id and the value of each searched column, in column order; a
     * multi-valued column holds a list.
     */
    public static class SearchRow implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long id;
        private final List<Object> fields;
        private final List<AVIMatchItem> aviMatchItems;

        public SearchRow(long id, List<Object> fields) {
            this(id, fields, Collections.<AVIMatchItem>emptyList());
        }

        public SearchRow(long id, List<Object> fields, List<AVIMatchItem> aviMatchItems) {
            this.id = id;
            this.fields = fields;
            this.aviMatchItems = aviMatchItems;
        }

        public long getId() {
            return id;
        }

        public List<Object> getFields() {
            return fields;
        }

        public List<AVIMatchItem> getAviMatchItems() {
            return aviMatchItems;
        }

        public Object getValue(int index) {
            return fields.get(index);
        }

        /** The value, or the first of a list of values, as text; null for none. */
        public String getFirstValueAsString(int index) {
            Object value = getValue(index);
            if (value instanceof List<?>) {
                List<?> values = (List<?>) value;
                value = values.isEmpty() ? null : values.get(0);
            }
            return value == null ? null : value.toString();
        }

        /** The value, or all of a list of values separated by ", ", as text; null for none. */
        public String getAllValueAsString(int index) {
            return join(getValue(index), ", ");
        }

        /** The value, or all of a list of values separated by ",", as text; null for none. */
        public String getCSVs(int index) {
            return join(getValue(index), ",");
        }

        private static String join(Object value, String separator) {
            if (!(value instanceof List<?>)) {
                return value == null ? null : value.toString();
            }
            StringBuilder text = new StringBuilder();
            for (Object item : (List<?>) value) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(item);
            }
            return text.toString();
        }
    }
}
