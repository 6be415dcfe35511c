package com.sysavio.neptune.widgettoolkit.client.menu;

/**
 * An entry of the application menu. Its name is the token that the history anchor uses
 * (e.g. "Content" in "Content.Search"); its label is the text the user sees.
 */
public abstract class MenuItemBase {

    private final String name;

    private final String label;

    protected MenuItemBase(String name, String label) {
        this.name = name;
        this.label = (label == null) ? name : label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
