package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of copyright holders with the total count.
 */
public class CopyrightHolderSearchResult implements IsSerializable {

    /**
     * Starts empty, so a result never filled reads as zero rows, though setList can still store
     * null here.
     */
    private List<UiCopyrightHolder> list = new ArrayList<UiCopyrightHolder>();
    private int totalCount;

    /**
     * GWT RPC needs this no-argument constructor to rebuild the object.
     */
    public CopyrightHolderSearchResult() {
    }

    public List<UiCopyrightHolder> getList() {
        return list;
    }

    public void setList(List<UiCopyrightHolder> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
