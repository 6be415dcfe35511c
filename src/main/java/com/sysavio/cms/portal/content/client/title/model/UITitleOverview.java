/*
 * Holds one title's data for the GWT client: its ids, versions, heading, status, site,
 * distribution and processing state, and content class. It is a bean whose fields are all set
 * through setters, with no validation. Two checks derive from the stored values: isSiteTitle tests
 * whether a site id is present, and isChangedAfterTargeting compares the original version with the
 * current one, but only for site titles. createCopy builds a new instance through the same setters
 * and gives back one that can be changed without touching the source. On a site title,
 * originalVersion must be set before isChangedAfterTargeting is called.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UIProcessingStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;

/**
 *
 * Represents the UI title full object.
 *
 */
public class UITitleOverview implements IsSerializable, ICopyable {

    /* The title ID */
    private Long id;
    private Long originalId;
    private String version;
    private String originalVersion;
    private String heading;
    private UITitleStatus status;
    /**
     * A null value marks a title that is not a site title, which is the only thing isSiteTitle
     * tests.
     */
    private Integer siteID;
    /**
     * isChangedAfterTargeting compares this value with originalVersion, and a difference counts as
     * changed.
     */
    private String currentOriginalVersion;
    private String distributedVersion;
    private UIDistributionStatus distributionStatus;
    private UIProcessingStatus processingStatus;
    /**
     * This is a primitive, so it reads 0 until set and can never be null, unlike the boxed ids.
     */
    private int distributionStatusDetail;
    /**
     * This flag is stored as given and not computed, unlike isChangedAfterTargeting, and it
     * defaults to false.
     */
    private boolean changedAfterDistribution;
    private String contentClassName;

    /**
     * GWT serialization of IsSerializable types needs a public no-argument constructor.
     */
    public UITitleOverview() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOriginalId() {
        return originalId;
    }

    public void setOriginalId(Long originalId) {
        this.originalId = originalId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOriginalVersion() {
        return originalVersion;
    }

    public void setOriginalVersion(String originalVersion) {
        this.originalVersion = originalVersion;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public UITitleStatus getStatus() {
        return status;
    }

    public void setStatus(UITitleStatus status) {
        this.status = status;
    }

    public Integer getSiteID() {
        return siteID;
    }

    public void setSiteID(Integer siteID) {
        this.siteID = siteID;
    }

    public String getCurrentOriginalVersion() {
        return currentOriginalVersion;
    }

    /**
     * The parameter name differs from the field, but the value is stored as the current original
     * version used by isChangedAfterTargeting.
     */
    public void setCurrentOriginalVersion(String latestOriginalVersion) {
        this.currentOriginalVersion = latestOriginalVersion;
    }

    public String getDistributedVersion() {
        return distributedVersion;
    }

    public void setDistributedVersion(String distributedVersion) {
        this.distributedVersion = distributedVersion;
    }

    public UIDistributionStatus getDistributionStatus() {
        return distributionStatus;
    }

    public UIProcessingStatus getProcessingStatus() {
        return processingStatus;
    }

    public void setProcessingStatus(UIProcessingStatus processingStatus) {
        this.processingStatus = processingStatus;
    }

    public void setDistributionStatus(UIDistributionStatus distributionStatus) {
        this.distributionStatus = distributionStatus;
    }

    /**
     * Only originalVersion, currentOriginalVersion and siteID are read here, so distributedVersion
     * and the changedAfterDistribution flag have no effect on the result.
     */
    public boolean isChangedAfterTargeting() {
        // True only for site titles whose original version differs from the current one. For
        // example, original "3" and current "4" gives true. originalVersion must be non-null for a
        // site title, because equals is called on it.
        return isSiteTitle() && !getOriginalVersion().equals(getCurrentOriginalVersion());
    }

    /**
     * This returns the stored flag directly and checks no version values.
     */
    public boolean isChangedAfterDistribution() {
        return changedAfterDistribution;
    }

    public void setChangedAfterDistribution(boolean changedSinceDistribution) {
        this.changedAfterDistribution = changedSinceDistribution;
    }

    public boolean isSiteTitle() {
        // Any non-null site id counts, including 0.
        return getSiteID() != null;
    }

    /**
     * Is responsible for copying this title overview instance.
     *
     * @return
     *          a copy of this title overview.
     */
    @Override
    public UITitleOverview createCopy() {
        // Ids and versions are immutable values. The status and distributionStatus objects are
        // shared with the copy, not duplicated.
        UITitleOverview copy = new UITitleOverview();
        // The copy is filled through the public setters, so any logic later added to a setter also
        // runs on the copy.
        copy.setId(this.getId());
        copy.setOriginalId(this.getOriginalId());
        copy.setVersion(this.getVersion());
        copy.setOriginalVersion(this.getOriginalVersion());
        copy.setHeading(this.getHeading());
        copy.setStatus(this.getStatus());
        copy.setSiteID(this.getSiteID());
        copy.setCurrentOriginalVersion(this.getCurrentOriginalVersion());
        copy.setDistributedVersion(this.getDistributedVersion());
        copy.setDistributionStatus(this.getDistributionStatus());
        // The processingStatus reference is also passed over as is, so a change made inside that
        // object is seen by both instances.
        copy.setProcessingStatus(this.getProcessingStatus());
        copy.setDistributionStatusDetail(this.getDistributionStatusDetail());
        copy.setChangedAfterDistribution(this.isChangedAfterDistribution());
        // All fourteen fields are copied here. A new field must be added too, or the copy would
        // keep its default value.
        copy.setContentClassName(this.getContentClassName());

        // Reassigning a field on the copy, such as calling setHeading, leaves this instance
        // unchanged.
        return copy;
    }

    public String getContentClassName() {
        return contentClassName;
    }

    public void setContentClassName(String contentClassName) {
        this.contentClassName = contentClassName;
    }

    /**
     * Detail of a failed distribution (see UIDistributionSiteItem.LIC_LIMIT_EXCEEDED)
     */
    public int getDistributionStatusDetail() {
        return distributionStatusDetail;
    }

    public void setDistributionStatusDetail(int distributionStatusDetail) {
        this.distributionStatusDetail = distributionStatusDetail;
    }
}
