/*
 * Carries one page of audit rows and a total count through GWT RPC. The list starts empty, and
 * totalCount is set separately, so nothing ties it to list.size().
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of audit rows with the total count.
 */
public class AuditReportResult implements IsSerializable {

    private List<UiAudit> list = new ArrayList<UiAudit>();
    private int totalCount;

    public AuditReportResult() {
    }

    public List<UiAudit> getList() {
        return list;
    }

    public void setList(List<UiAudit> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
