package com.sysavio.neptune.widgettoolkit.client.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry that holds other entries.
 */
public class GroupMenuItem extends MenuItemBase {

    private final List<MenuItemBase> subPanels;

    public GroupMenuItem(String name, List<MenuItemBase> subPanels) {
        this(name, name, subPanels);
    }

    public GroupMenuItem(String name, String label, List<MenuItemBase> subPanels) {
        super(name, label);
        this.subPanels = (subPanels == null) ? new ArrayList<MenuItemBase>() : subPanels;
    }

    /**
     * @return the live list of the entries of this group
     */
    public List<MenuItemBase> getSubPanels() {
        return subPanels;
    }
}
