/*
 * Transfers one page of key-name entries and the total count over GWT RPC.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of dropdown entries with the total count.
 */
public class UiKeyNames implements IsSerializable {

    /**
     * Starts empty, so a fresh object never returns a null list; setList replaces the reference,
     * and nothing ties totalCount to this list's size, so the count can exceed it when more
     * entries exist than this page holds.
     */
    private List<UiKeyName> list = new ArrayList<UiKeyName>();
    private int totalCount;

    public UiKeyNames() {
    }

    public List<UiKeyName> getList() {
        return list;
    }

    public void setList(List<UiKeyName> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
