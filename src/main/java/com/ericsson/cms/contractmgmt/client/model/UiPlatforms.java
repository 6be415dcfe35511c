/*
 * Transfers one page of platforms and the total count over GWT RPC.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of platforms with the total count.
 */
public class UiPlatforms implements IsSerializable {

    /**
     * Starts empty, so a fresh object never returns null; totalCount is set on its own and may
     * differ from this list's size.
     */
    private List<UiPlatform> list = new ArrayList<UiPlatform>();
    private int totalCount;

    public UiPlatforms() {
    }

    public List<UiPlatform> getList() {
        return list;
    }

    public void setList(List<UiPlatform> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
