package com.ericsson.extended_interface;

import java.util.List;

/**
 * A licence field that rule conditions may test: its identifier, data type, display path
 * ("Group/Sub group/Name") and, for fields with a fixed set of values, its options.
 */
public interface IRulesLicensingField {

    /**
     * The data types of licence fields; the lower-case name of each, LONG aside, is the rules'
     * name of the type.
     */
    enum DataType {
        STRING, LONG, FLOAT, DATE, TIME, BOOLEAN
    }

    String getFieldIdentifier();

    DataType getFieldDataType();

    String getDisplayName();

    /**
     * @return the options (RulesLicensingFieldOption) of the field, or null when any value is allowed
     */
    List<?> getOptions();
}
