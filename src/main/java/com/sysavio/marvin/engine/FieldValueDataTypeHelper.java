/*
 * Names the data type of a rule field value from its concrete class: string, boolean, date, float,
 * integer for LongFieldValue, or time.
 */
package com.sysavio.marvin.engine;

import com.ericsson.rules.fieldprovider.fieldvalue.BooleanFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.DateFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FloatFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.LongFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.StringFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.TimeFieldValue;

/***
 * Maps rule field value types to external data type names.
 */
public class FieldValueDataTypeHelper {

    /***
     * Returns the data type name for the given field value.
     * 
     * @param field
     */
    public static String getDataType( FieldValue<?> field ) {

        // The checks run in this order and the first match wins, which matters only if one of
        // these classes extends another.
        if (field instanceof StringFieldValue) { return "string"; }

        if (field instanceof BooleanFieldValue) { return "boolean"; }

        
        if (field instanceof DateFieldValue) { return "date"; }

        if (field instanceof FloatFieldValue) { return "float"; }
        
        if (field instanceof LongFieldValue) { return "integer"; }
        
        if (field instanceof TimeFieldValue) { return "time"; }
        
        // A null field fails with NullPointerException at getClass instead of this message. So
        // does a field of an unlisted type whose value is null.
        throw new RuntimeException("unsported field "+ field.getClass() + " value "+ field.getValue().toString() );
        
        

    }

}
