package com.sysavio.workflow.web.table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column of a configured table: its heading (columnName), how its value is read (methodName on
 * the row, with an optional parameter such as an xpath), its width, how it sorts and any further
 * attributes the configuration gives it (such as TitleSection).
 */
public class Column implements Serializable {

    private static final long serialVersionUID = 1L;

    static final String TITLE_SECTION = "TitleSection";

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public Column(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    /** Heading of the column. */
    public String getColumnName() {
        return attributes.get("columnName");
    }

    public String getMethodName() {
        return attributes.get("methodName");
    }

    public String getParameter() {
        return attributes.get("parameter");
    }

    public String getWidth() {
        return attributes.get("width");
    }

    /** Name the column sorts by, or null when it does not sort. */
    public String getSortingColumnName() {
        return attributes.get("sortingColumnName");
    }

    public String getSortingProperty() {
        return attributes.get("sortingProperty");
    }

    /** The asset type (section) of a metadata column, or null for other columns. */
    public String getTitleSection() {
        return attributes.get(TITLE_SECTION);
    }

    public boolean isSelectedByDefault() {
        String value = attributes.get("selectedByDefault");
        return value == null || Boolean.parseBoolean(value);
    }

    public boolean isMultiValued() {
        return Boolean.parseBoolean(attributes.get("multiValued"));
    }

    /** Any attribute of the column as configured, or null. */
    public String getColumnAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public String toString() {
        return "Column" + attributes;
    }
}
