/*
 * Maps type names to data type instances, building six entries on each getAll call; only the
 * integer key comes from a class constant.
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

import java.util.HashMap;
import java.util.Map;

public class UIFieldDataTypeProvider {
    
    public Map<String, UIFieldDataType> getAll() {
        
        // A new HashMap is made per call, so changes a caller makes do not affect later calls.
        Map<String, UIFieldDataType> result = new HashMap<String, UIFieldDataType>();
        result.put("boolean", new BooleanDataType());
        result.put(IntegerDataType.NAME, new IntegerDataType());
        result.put("float", new FloatDataType());
        result.put("date", new DateDataType());
        result.put("time", new TimeDataType());
        result.put("string", new StringDataType());
        
        return result;
    }

}
