/*
 * Serves both as one audit row sent to the client and as the filter of an audit search over GWT
 * RPC, so which fields are filled depends on the use. A row carries the key, message, user name,
 * type, action and create date, while a filter may also carry a from and to date.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * An audit row, or the filter of an audit search.
 */
public class UiAudit implements IsSerializable {

    private Long key;
    private String message;
    private String userName;
    /**
     * Type and action are nullable Long codes, and nothing here limits them to known values.
     */
    private Long auditType;
    private Long auditAction;
    private Date createDate;
    /**
     * Nothing here requires fromDate to precede toDate, so a filter with them reversed passes
     * through unchanged.
     */
    private Date fromDate;
    private Date toDate;

    public UiAudit() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getAuditType() {
        return auditType;
    }

    public void setAuditType(Long auditType) {
        this.auditType = auditType;
    }

    public Long getAuditAction() {
        return auditAction;
    }

    public void setAuditAction(Long auditAction) {
        this.auditAction = auditAction;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
}
