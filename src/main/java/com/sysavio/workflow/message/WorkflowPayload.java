package com.sysavio.workflow.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The named values of a workflow message. A value is a string or a list of strings.
 */
public class WorkflowPayload implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** Stores a value; a collection is kept as a list of its elements' strings. */
    public void putValue(String name, Object value) {
        if (value instanceof Collection) {
            List<String> list = new ArrayList<String>();
            for (Object each : (Collection<?>) value) {
                list.add(each == null ? null : each.toString());
            }
            values.put(name, list);
        } else {
            values.put(name, value == null ? null : value.toString());
        }
    }

    /** The value as text, or null if absent; a list gives its first element. */
    public String getValue(String name) {
        Object value = values.get(name);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            return list.isEmpty() ? null : (String) list.get(0);
        }
        return (String) value;
    }

    /** The value as stored: a String, a List of Strings, or null. */
    public Object getParameterValue(String name) {
        return values.get(name);
    }

    /** The names and values, in the order they were put. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
