package com.sysavio.watchpoint.pmm.title.conf;

/**
 * A custom field of an asset type, as the custom-field screens define it. In a title's metadata
 * its value stands at /Fields/CustomFields/CustomField[@name=NAME]/@value.
 */
public class CustomField {

    public enum DataType {
        STRING,
        INTEGER,
        FLOAT,
        BOOLEAN,
        DATE,
        TIME
    }

    public String name;
    public String displayName;
    /** The uuid of the group that holds the field. */
    public String groupId;
    public DataType dataType = DataType.STRING;
    public boolean multiLine;
    public boolean multiValue;
    public boolean dropDown;
    public boolean anyValueAllowed;
    public boolean jobParameter;
    public boolean jobScheduleParameter;
}
