/*
 * Holds one title list for GWT RPC transfer: its key, name, description, titles in display order,
 * and a total count stored apart from the titles. Titles are added without duplicate ids and can
 * be moved to a new position.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.tab.titlelist.UiTitleListKey;

import java.util.ArrayList;
import java.util.List;

public class UiTitleList implements IsSerializable {

    private UiTitleListKey key;

    private String name;
    
    private String description;

    private List<UiTitle> titles;

    private int totalCount;

    /**
     * GWT serialization needs a no-argument constructor; key, name and description stay null here,
     * and only the titles list is created.
     */
    public UiTitleList() {
        this.titles = new ArrayList<UiTitle>();
    }
    
    public UiTitleList(long id, String name, String description){
        this.key = new UiTitleListKey(id);
        this.name = name;
        this.description = description;
        this.titles = new ArrayList<UiTitle>();
    }

    /**
     * Keeps the caller's list itself and leaves key, name and description null; a null list here
     * makes addTitle and move throw.
     */
    public UiTitleList(int totalCount, List<UiTitle> titles) {
        this.totalCount = totalCount;
        this.titles = titles;
    }
    
    public UiTitleList(String name, String description){
        // Given a key with id 0 rather than a null key, unlike the no-argument constructor.
        this.key = new UiTitleListKey(0L);
        this.name = name;
        this.description = description;
        this.titles = new ArrayList<UiTitle>();
    }

    public List<UiTitle> getTitles() {
        return this.titles;
    }

    public void setTitles(List<UiTitle> titles) {
        this.titles = titles;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UiTitleListKey getKey() {
        return key;
    }

    public void setKey(UiTitleListKey key) {
        this.key = key;
    }
    
    /**
     * A title whose id already appears in the list is ignored, so adding the same title twice
     * keeps one copy; the scan makes each add linear in the list size.
     */
    public void addTitle(UiTitle t) {
        if (!present(t)) {
            titles.add(t);
        }
    }

    private boolean present(UiTitle title) {
        for (UiTitle t : titles) {
            if(t.getTitleId() == title.getTitleId()) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public void move(int currentIndex, int newIndex) {
        // Removal shifts later items before the insert, so newIndex counts in the shortened list:
        // for [A, B, C], move(0, 2) gives [B, C, A]; an index out of range throws
        // IndexOutOfBoundsException.
        UiTitle title = titles.remove(currentIndex);
        titles.add(newIndex, title);
    }
}
