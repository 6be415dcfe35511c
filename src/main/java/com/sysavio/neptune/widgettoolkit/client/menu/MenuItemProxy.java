package com.sysavio.neptune.widgettoolkit.client.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries that a component adds to a group of the same name that another component owns (e.g. a
 * component adding items under "Content"). The application merges them into that group, or
 * shows them as a group of their own when no component owns one.
 */
public class MenuItemProxy extends MenuItemBase {

    private final List<MenuItemBase> items;

    public MenuItemProxy(String name, List<MenuItemBase> items) {
        this(name, name, items);
    }

    public MenuItemProxy(String name, String label, List<MenuItemBase> items) {
        super(name, label);
        this.items = (items == null) ? new ArrayList<MenuItemBase>() : items;
    }

    public List<MenuItemBase> getItems() {
        return items;
    }
}
