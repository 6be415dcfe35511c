/*
 * Carries one page of contracts plus a total count over GWT RPC. The list begins empty rather than
 * null, and nothing links totalCount to how many contracts the list holds.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of contracts with the total count.
 */
public class ContractSearchResult implements IsSerializable {

    private List<UiContract> list = new ArrayList<UiContract>();
    private int totalCount;

    public ContractSearchResult() {
    }

    public List<UiContract> getList() {
        return list;
    }

    public void setList(List<UiContract> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
