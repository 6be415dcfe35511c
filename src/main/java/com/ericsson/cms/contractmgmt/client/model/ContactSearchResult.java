/*
 * Carries one page of contacts and a total count over GWT RPC. The list starts as an empty
 * ArrayList, and totalCount is set on its own, independent of the list's size.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of contacts with the total count.
 */
public class ContactSearchResult implements IsSerializable {

    private List<UiContact> list = new ArrayList<UiContact>();
    private int totalCount;

    public ContactSearchResult() {
    }

    public List<UiContact> getList() {
        return list;
    }

    public void setList(List<UiContact> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
