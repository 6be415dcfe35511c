/*
 * Carries one page of devices and a total count over GWT RPC. The list starts empty, and
 * totalCount is kept separately from the list's size.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of devices with the total count.
 */
public class UiDevices implements IsSerializable {

    private List<UiDevice> list = new ArrayList<UiDevice>();
    private int totalCount;

    public UiDevices() {
    }

    public List<UiDevice> getList() {
        return list;
    }

    public void setList(List<UiDevice> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
