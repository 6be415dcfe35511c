package com.sysavio.watchpoint.pmm.entities;

import java.util.List;

/**
 * A named, ordered list of titles made by a user.
 */
public class TitleList extends AssetList {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;

    public TitleList() {
    }

    @Override
    public TitleListType getType() {
        return TitleListType.TITLELIST;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addTitle(Title title) {
        if (!getTitles().contains(title)) {
            getTitles().add(title);
        }
    }

    /**
     * Replaces the order of the titles by the given one; titles not given are dropped.
     */
    public void reOrderTitles(List<Title> orderedTitles) {
        getTitles().clear();
        getTitles().addAll(orderedTitles);
    }

    /**
     * Lists are the same when they have the same id (unsaved lists: the same name).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TitleList)) {
            return false;
        }
        TitleList other = (TitleList) obj;
        if (getId() != null || other.getId() != null) {
            return getId() != null && getId().equals(other.getId());
        }
        return name != null && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : (name != null ? name.hashCode() : 0);
    }
}
