/*
 * Enumerates event types, each with a string key that toString returns and lookUp matches against.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIEventType implements IsSerializable{
    TITLEINGESTED("Ingested"), TITLEUICREATED("TitleUICreated"), TITLEUIUPDATED("TitleUIUpdated"),
    SCHEDULE("Schedule"),TITLENATIONALIZED("TitleNationalized"), DAILY("Daily"),WEEKLY("Weekly");
    
    private String key;
    
    private UIEventType(String key) {
        setKey(key);
    }
    
    /**
     * Scans every constant and compares keys ignoring case, so "daily" gives DAILY and "ingested"
     * gives TITLEINGESTED. No match, or a null value, gives null.
     */
    public static UIEventType lookUp(String value){
        UIEventType[] values = UIEventType.values();
        for(UIEventType et : values){
            if(et.key.equalsIgnoreCase(value)){
                return et;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
    
 
}
