/*
 * Holds one page of title lists together with a total count, as returned by getTitlelists.
 */
package com.sysavio.cms.portal.content.titlelist.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UiTitleLists implements IsSerializable {
    private List<UiTitleList> lists;
    private int totalCount;

    /**
     * GWT RPC deserialization needs this constructor; on this path lists stays null.
     */
    public UiTitleLists() {}

    public UiTitleLists(List<UiTitleList> lists, int totalCount) {
        this.lists = lists;
        // A null list becomes an empty one, so this constructor never leaves getLists returning
        // null.
        if (this.lists == null) {
            this.lists = new ArrayList<UiTitleList>();
        }
        this.totalCount = totalCount;
    }

    public List<UiTitleList> getLists() {
        return lists;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
