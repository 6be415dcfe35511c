package com.sysavio.watchpoint.pmm.title.conf;

/**
 * An entry of a selection menu: the name shown and the value it stands for.
 */
public class MenuOption {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
