package com.sysavio.watchpoint.pmm.title.conf;

/**
 * A provider that fills a field automatically: its key, display label and implementing class.
 */
public class AutofillProvider {

    private String key;
    private String displayName;
    private String javaClass;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getJavaClass() {
        return javaClass;
    }

    public void setJavaClass(String javaClass) {
        this.javaClass = javaClass;
    }
}
