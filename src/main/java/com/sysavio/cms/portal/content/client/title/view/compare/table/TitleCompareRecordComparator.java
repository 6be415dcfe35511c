package com.sysavio.cms.portal.content.client.title.view.compare.table;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;

import java.util.Comparator;

/**
 * Abstract base class providing an implementation of a {@link Comparator} for a
 * {@link TitleCompareRecord}. The subclass provides the comparison logic based on a given sortable
 * column and desired sort order (ascending or descending). Subclasses must:
 * <ol>
 * <li> Extract a {@link Comparable} value (based on some record field) from the record for
 * comparison
 * <li> Provide the key comparison if needed (lowest key record will be first in a group of records
 * with equal values)
 * </ol>
 * 
 * @param <T> the type of record being compared
 */
public abstract class TitleCompareRecordComparator<T extends TitleCompareRecord<?>>
        implements Comparator<T>
{
    private final Column<?, T> column;

    private final SortOrder sortOrder;

    /**
     * Constructs the comparator.
     * 
     * @param column the column to be used as the basis for comparison
     * @param sortOrder the sort order
     */
    public TitleCompareRecordComparator(Column<?, T> column, SortOrder sortOrder)
    {
        this.column = column;
        this.sortOrder = sortOrder;
    }

    /**
     * @return the column
     */
    protected Column<?, T> getColumn()
    {
        return column;
    }

    /**
     * @return the sort order
     */
    protected SortOrder getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Compares two {@link Comparable} values and returns the appropriate integer value indicating
     * which value should come first in a sorted list. The comparison may result in values being
     * first or last in a list, or the same. If the two values are the same, then the keys are
     * compared forcing an additional sorting level.
     * 
     * @param value1 the first value to compare
     * @param value2 the second value to compare
     * @param record1 the first record
     * @param record2 the second record
     * @return -1 when value1 should be first, 1 when value2 should be first and 0 when the values
     *         are equal
     */
    protected <C extends Comparable<C>> int compareValues(C value1, C value2, T record1, T record2)
    {
        // Ties on value fall back to the key. keyCompare is called directly, so the key order is
        // not reversed for descending sorts.
        int compare = compareValues(value1, value2);
        if (compare == 0)
        {
            compare = keyCompare(record1, record2);
        }
        return compare;
    }

    /**
     * Performs the comparison of record keys when two rows are being compared.
     * 
     * @param record1 the first record
     * @param record2 the second record
     * @return -1, 1 or 0 value for sorting
     */
    protected abstract int keyCompare(T record1, T record2);

    /**
     * Compares two {@link Comparable} values and returns the appropriate integer value indicating
     * which value should come first in a sorted list, while considering the sort order. The
     * comparison may result in values being first or last in a list, or the same. Note that the
     * default behavior (without taking the sort order into account) is:
     * <ul>
     * <li> Value1 is null - Value1 would be first (-1 is returned)
     * <li> Value2 is null - Value1 would be after value2 (1 is returned)
     * <li> Neither value is null, Value1.compareTo equal to 1 - Value1 would be after value2
     * <li> Neither value is null, Value1.compareTo equal to -1 - Value1 would be first
     * <li> Neither value is null, Value1.compareTo equal to 0 - Value1 and Value2 are tied in terms
     * of comparison
     * </ul>
     * If these values match the desired sort order, then the value is returned as indicated above.
     * If the desired sort order is the opposite (descending instead of ascending), then -1 is
     * multiplied to the returned value.
     * 
     * @param value1 the first value to compare
     * @param value2 the second value to compare
     * @return -1 when value1 should be first, 1 when value2 should be first and 0 when the values
     *         are equal
     */
    protected <C extends Comparable<C>> int compareValues(C value1, C value2)
    {
        // Both values null stays 0, so a tie is then broken by key.
        int compare = 0;
        if (value1 != null && value2 != null)
        {
            // compareTo may return any magnitude, not just -1 or 1. The value passes through, and
            // only its sign matters to the sort.
            compare = value1.compareTo(value2);
        }
        else if (value1 != value2)
        {
            // Nulls sort before any value when ascending. For example, ascending [null, "b", "a"]
            // gives null, "a", "b"; descending gives "b", "a", null.
            compare = value1 != null ? 1 : -1;
        }
        // A null sort order does not equal DESCENDING, so it is treated as ascending.
        if (SortOrder.DESCENDING.equals(sortOrder))
        {
            compare *= -1;
        }
        return compare;
    }
}
