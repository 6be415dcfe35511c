package com.sysavio.workflow.web.page;

import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A field of a search page. Its attributes give its request parameter (name), its label, the
 * kind of search parameter it makes (parameterType: value, list or range), the type of the
 * searched field (searchType, a SearchType name) and the comparison (searchOperator, a
 * SearchOperator name); its values map gives the choices offered, by value.
 */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, String> valuesMap = new LinkedHashMap<String, String>();

    public Field(Map<String, String> attributes, Map<String, String> values) {
        this.attributes.putAll(attributes);
        if (values != null) {
            this.valuesMap.putAll(values);
        }
    }

    public String getName() {
        return attributes.get("name");
    }

    public String getLabel() {
        return attributes.get("label");
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /** The attributes, to read or change in place. */
    public Map<String, String> getAttributesMap() {
        return attributes;
    }

    /** The choices offered (value to label), to read or change in place. */
    public Map<String, String> getValuesMap() {
        return valuesMap;
    }

    public SearchType getSearchType() {
        String type = attributes.get("searchType");
        return type == null ? SearchType.STRING : SearchType.valueOf(type.toUpperCase());
    }

    public SearchOperator getSearchOperator() {
        String operator = attributes.get("searchOperator");
        if (operator == null) {
            return getIsListParameter() ? SearchOperator.IN : SearchOperator.EQUAL;
        }
        return SearchOperator.valueOf(operator.toUpperCase());
    }

    public boolean getIsValueParameter() {
        String kind = attributes.get("parameterType");
        return kind == null || "value".equalsIgnoreCase(kind);
    }

    public boolean getIsListParameter() {
        return "list".equalsIgnoreCase(attributes.get("parameterType"));
    }

    public boolean getIsRangeParameter() {
        return "range".equalsIgnoreCase(attributes.get("parameterType"));
    }

    /**
     * True when the request values search for something: a range needs its two bounds with at
     * least one filled, the other kinds one non-blank value.
     */
    public boolean hasValues(String[] values) {
        if (values == null || values.length == 0) {
            return false;
        }
        if (getIsRangeParameter() && values.length < 2) {
            return false;
        }
        for (String value : values) {
            if (value != null && value.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }
}
