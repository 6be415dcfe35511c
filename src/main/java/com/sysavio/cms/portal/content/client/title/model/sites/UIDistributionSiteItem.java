/*
 * Client-side record of one site's distribution of a title, sent over GWT RPC. It holds the ids of
 * the site, the title and its master title, a status string, two version strings, two difference
 * flags, and a numeric detail plus a reason for failures. Nothing in the class derives one field
 * from another: every value is set through its setter or by createCopy.
 */
package com.sysavio.cms.portal.content.client.title.model.sites;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

public class UIDistributionSiteItem implements IsSerializable, ICopyable
{
    /**
     * Status details of a failed distribution: the site's licence limit was exceeded, or the
     * distribution waited too long for a site it depends on.
     */
    public static final int LIC_LIMIT_EXCEEDED = 1;
    /**
     * Detail codes are plain ints rather than an enum, so any other value matches neither
     * constant, including the 0 a fresh instance holds.
     */
    public static final int DIST_DEPENDENCY_TIMEOUT = 3;

    /** The status of a failed distribution (the name of the site title's status). */
    public static final String DistributionStatus_FAILED = "FAILED";

    /**
     * Stays 0 until setStatusDetail is called, because a primitive cannot be null; the
     * object-typed fields below start as null.
     */
    private int statusDetail;
    private String failureReason;
    private Integer siteId;
    private Long titleId;
    private Long masterTitleId;
    private String status;
    private String name;
    private String distributedVersion;
    private String masterTargetedVersion;
    /**
     * Primitive flags default to false, so an item whose flags were never set reads as not
     * different from either version.
     */
    private boolean isDifferentFromMaster;
    private boolean isDifferentFromDistributed;

    
    /**
     * GWT RPC needs a no-argument constructor to create the object before it fills the fields.
     */
    public UIDistributionSiteItem()
    {
    }
    
    /**
     * Returns the concrete type, so callers need no cast. All eleven fields are copied one by one,
     * so a new field must be added here as well, or copies will hold its default value. Every
     * field is a primitive or an immutable String, Integer or Long, so the copy shares nothing
     * mutable with the source.
     */
    @Override
    public UIDistributionSiteItem createCopy()
    {
        UIDistributionSiteItem copy = new UIDistributionSiteItem();
        copy.siteId = this.siteId;
        copy.titleId = this.titleId;
        copy.masterTitleId = this.masterTitleId;
        copy.status = this.status;
        copy.name = this.name;
        copy.distributedVersion = this.distributedVersion;
        copy.isDifferentFromMaster = this.isDifferentFromMaster;
        copy.isDifferentFromDistributed = this.isDifferentFromDistributed;
        copy.masterTargetedVersion = this.masterTargetedVersion;
        copy.statusDetail = this.statusDetail;
        copy.failureReason = this.failureReason;
        return copy;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer id) {
        this.siteId = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Long getMasterTitleId() {
        return masterTitleId;
    }

    public void setMasterTitleId(Long masterTitleId) {
        this.masterTitleId = masterTitleId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDistributedVersion() {
        return this.distributedVersion;
    }

    public void setDistributedVersion(String distributedVersion) {
        this.distributedVersion = distributedVersion;
    }
    
    public String getMasterTargetedVersion() {
        return this.masterTargetedVersion;
    }

    public void setMasterTargetedVersion(String masterTargetedVersion) {
        this.masterTargetedVersion = masterTargetedVersion;
    }

    public boolean getIsDifferentFromMaster() {
        return isDifferentFromMaster;
    }
    
    public void setIsDifferentFromMaster(boolean isDifferentFromMaster) {
        this.isDifferentFromMaster = isDifferentFromMaster;
    }
    
    public boolean getIsDifferentFromDistributed() {
        return isDifferentFromDistributed;
    }
    
    public void setIsDifferentFromDistributed(boolean isDifferentFromDistributed) {
        this.isDifferentFromDistributed = isDifferentFromDistributed;
    }

    public int getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(int statusDetail) {
        this.statusDetail = statusDetail;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }
}
