/*
 * Carries one site's distribution state for a title across GWT RPC. It has plain getters and
 * setters for the site and title ids, status, name, version strings, two difference flags and a
 * numeric status detail. createCopy builds a new item by passing each of the ten fields through
 * its setter. Two public static values, a status string and an int, sit alongside the fields.
 */
package com.sysavio.cms.portal.content.client.title.model.sites;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

public class UIDistributionSiteItem implements IsSerializable, ICopyable{
    /**
     * The no-argument constructor is required for GWT RPC deserialization; the wrapper and String
     * fields start null, the booleans false and statusDetail 0.
     */
    public UIDistributionSiteItem(){}

    /**
     * Narrows the return type from ICopyable to this class, a legal covariant override, so callers
     * need no cast.
     */
    @Override
    public UIDistributionSiteItem createCopy()
    {
        // String and boxed Integer or Long values are shared by reference; these types are
        // immutable, so later setter calls on either item don't affect the other.
        UIDistributionSiteItem distributionSiteItem = new UIDistributionSiteItem();
        distributionSiteItem.setSiteId(this.siteId);
        distributionSiteItem.setTitleId(this.titleId);
        distributionSiteItem.setMasterTitleId(this.masterTitleId);
        distributionSiteItem.setStatus(this.status);
        distributionSiteItem.setName(this.name);
        distributionSiteItem.setDistributedVersion(this.distributedVersion);
        distributionSiteItem.setIsDifferentFromMaster(this.isDifferentFromMaster);
        distributionSiteItem.setIsDifferentFromDistributed(this.isDifferentFromDistributed);
        distributionSiteItem.setMasterTargetedVersion(this.masterTargetedVersion);
        distributionSiteItem.setStatusDetail(this.statusDetail);
        return distributionSiteItem;
    }

    private Integer siteId;
    private Long titleId;
    private Long masterTitleId;
    private String status;
    private String name;
    private String distributedVersion;
    private String masterTargetedVersion;
    private boolean isDifferentFromMaster;
    private boolean isDifferentFromDistributed;
    /**
     * A primitive, so it can't be null and reads 0 when never set; LIC_LIMIT_EXCEEDED below holds
     * 1.
     */
    private int statusDetail;
    
    public static String DistributionStatus_FAILED = "FAILED";
    public static int LIC_LIMIT_EXCEEDED = 1;

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId( Integer id ) {
        this.siteId = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId( Long titleId ) {
        this.titleId = titleId;
    }
    
    public Long getMasterTitleId() {
        return masterTitleId;
    }

    public void setMasterTitleId( Long masterTitleId ) {
        this.masterTitleId = masterTitleId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus( String status ) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }
    
    public String getDistributedVersion() {
        return distributedVersion;
    }

    public void setDistributedVersion( String distributedVersion ) {
        this.distributedVersion = distributedVersion;
    }

    public String getMasterTargetedVersion() {
        return masterTargetedVersion;
    }

    public void setMasterTargetedVersion( String masterTargetedVersion ) {
        this.masterTargetedVersion = masterTargetedVersion;
    }

    public boolean getIsDifferentFromMaster() {
        return isDifferentFromMaster;
    }

    public void setIsDifferentFromMaster( boolean isDifferentFromMaster ) {
        this.isDifferentFromMaster = isDifferentFromMaster;
    }
    
    public boolean getIsDifferentFromDistributed() {
        return isDifferentFromDistributed;
    }

    public void setIsDifferentFromDistributed( boolean isDifferentFromDistributed ) {
        this.isDifferentFromDistributed = isDifferentFromDistributed;
    }

	public int getStatusDetail()
	{
		return statusDetail;
	}

	public void setStatusDetail(int statusDetail)
	{
		this.statusDetail = statusDetail;
	}    
}
