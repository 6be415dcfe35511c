/*
 * Carries one page of licences with a total count over GWT RPC. The list starts empty rather than
 * null, and totalCount is set separately from the list's size.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of licences with the total count.
 */
public class LicenseSearchResult implements IsSerializable {

    private List<UiLicense> list = new ArrayList<UiLicense>();
    private int totalCount;

    public LicenseSearchResult() {
    }

    public List<UiLicense> getList() {
        return list;
    }

    public void setList(List<UiLicense> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
