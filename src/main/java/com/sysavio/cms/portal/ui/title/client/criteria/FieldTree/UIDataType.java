package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Data type of a field in the criteria field tree. Each type carries the lower-case name that
 * the metadata schema and the rules use for it.
 */
public enum UIDataType implements IsSerializable
{
    STRING("string"), INTEGER("integer"), FLOAT("float"), BOOLEAN("boolean"), DATE("date"), TIME("time"),
    TIMECODE("timecode"), COMPLEX("complex"), INSIGHTS("insights");

    private final String value;

    private UIDataType(String value)
    {
        this.value = value;
    }

    public String value()
    {
        return value;
    }

    public String getDataTypeName()
    {
        return value;
    }

    public String getName()
    {
        return value;
    }

    /**
     * The type with the given name, ignoring case.
     *
     * @throws IllegalArgumentException when no type has that name
     */
    public static UIDataType fromValue(String value)
    {
        for (UIDataType type : values())
        {
            if (type.value.equalsIgnoreCase(value))
            {
                return type;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
