package com.ericsson.cms.criteria;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Compares pairs of field values and tells whether any pair differs. Entities that record their
 * changes are compared through {@link EntityChangeRecord#hasChanges}, collections element by
 * element in order, maps entry by entry, other values by equals.
 */
public class ChangesBuilder {

    private boolean changed;

    public ChangesBuilder appendFields(Object value, Object otherValue) {
        if (!changed) {
            changed = differ(value, otherValue);
        }
        return this;
    }

    /** True when some pair of fields differs. */
    public boolean build() {
        return changed;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static boolean differ(Object value, Object otherValue) {
        if (value == otherValue) {
            return false;
        }
        if (value == null || otherValue == null) {
            return true;
        }
        if (value instanceof EntityChangeRecord) {
            return ((EntityChangeRecord) value).hasChanges(otherValue);
        }
        if (value instanceof Collection && otherValue instanceof Collection) {
            Collection<?> values = (Collection<?>) value;
            Collection<?> otherValues = (Collection<?>) otherValue;
            if (values.size() != otherValues.size()) {
                return true;
            }
            Iterator<?> others = otherValues.iterator();
            for (Object each : values) {
                if (differ(each, others.next())) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof Map && otherValue instanceof Map) {
            Map<?, ?> values = (Map<?, ?>) value;
            Map<?, ?> otherValues = (Map<?, ?>) otherValue;
            if (!values.keySet().equals(otherValues.keySet())) {
                return true;
            }
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                if (differ(entry.getValue(), otherValues.get(entry.getKey()))) {
                    return true;
                }
            }
            return false;
        }
        return !value.equals(otherValue);
    }
}
