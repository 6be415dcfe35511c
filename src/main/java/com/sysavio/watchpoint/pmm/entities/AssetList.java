package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered list of titles. Deleting a list clears its titles and its active flag; the row stays.
 */
public abstract class AssetList implements IAssetList, Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Boolean isActive = Boolean.TRUE;
    private List<Title> titles = new ArrayList<Title>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public abstract TitleListType getType();

    /**
     * Hibernate writes the type from the subclass; this setter only lets it read the column.
     */
    void setType(TitleListType type) {
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public List<Title> getTitles() {
        return titles;
    }

    public void setTitles(List<Title> titles) {
        this.titles = titles;
    }

    /**
     * @return the title of the list with the given id, or null.
     */
    public Title getTitle(Long titleId) {
        for (Title title : titles) {
            if (title.getId() != null && title.getId().equals(titleId)) {
                return title;
            }
        }
        return null;
    }

    /**
     * Adds the titles not yet in the list, at its end.
     */
    public void addTitles(Collection<Title> titlesToAdd) {
        for (Title title : titlesToAdd) {
            if (!titles.contains(title)) {
                titles.add(title);
            }
        }
    }

    public void removeTitle(Title title) {
        titles.remove(title);
    }

    public void removeTitles(Collection<Title> titlesToRemove) {
        titles.removeAll(titlesToRemove);
    }

    /**
     * Empties the list.
     */
    public void removeTitles() {
        titles.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", type=" + getType() + ", active=" + isActive + "]";
    }
}
