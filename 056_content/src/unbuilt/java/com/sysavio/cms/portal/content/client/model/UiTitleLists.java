/*
 * Carries a batch of title lists for GWT RPC, together with a total count kept apart from the
 * list's size; the no-argument constructor leaves lists null.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UiTitleLists implements IsSerializable {

    private List<UiTitleList> lists;
    
    private int totalCount;
    
    public UiTitleLists() {}
    
    public UiTitleLists(List<UiTitleList> lists, int totalCount) {
        this.lists = lists;
        this.totalCount = totalCount;
    }

    public List<UiTitleList> getLists() {
        return lists;
    }

    public int getTotalCount() {
        return totalCount;
    }
    
}
