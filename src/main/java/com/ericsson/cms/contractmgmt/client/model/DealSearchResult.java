/*
 * Carries one page of deals and a total count over GWT RPC. The list starts empty, and totalCount
 * is an independent int that nothing here derives from list.size().
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of deals with the total count.
 */
public class DealSearchResult implements IsSerializable {

    private List<UiDeal> list = new ArrayList<UiDeal>();
    private int totalCount;

    public DealSearchResult() {
    }

    public List<UiDeal> getList() {
        return list;
    }

    public void setList(List<UiDeal> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
