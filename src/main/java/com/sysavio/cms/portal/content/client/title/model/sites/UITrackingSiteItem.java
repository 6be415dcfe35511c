/*
 * UITrackingSiteItem holds one tracking site entry for a title, for transfer over GWT RPC. It
 * carries the site id and name, the title id, a status string, and the name and id of a linked
 * distribution site. All fields start as null and change only through the setters or createCopy.
 */
package com.sysavio.cms.portal.content.client.title.model.sites;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

public class UITrackingSiteItem implements IsSerializable, ICopyable
{
    private Integer siteId;
    private String name;
    private Long titleId;
    private String status;
    private String distributionSite;
    private Integer distributionSiteId;

    /**
     * Kept for GWT serialization, which needs a no-argument constructor.
     */
    public UITrackingSiteItem()
    {
    }

    /**
     * Copies all six fields and returns the concrete type. Each field is a String, Integer or
     * Long, so the copy shares nothing mutable with the source.
     */
    @Override
    public UITrackingSiteItem createCopy()
    {
        UITrackingSiteItem copy = new UITrackingSiteItem();
        copy.siteId = this.siteId;
        copy.titleId = this.titleId;
        copy.status = this.status;
        copy.name = this.name;
        copy.distributionSite = this.distributionSite;
        copy.distributionSiteId = this.distributionSiteId;
        return copy;
    }
    
    public String getDistributionSite() {
        return this.distributionSite;
    }
    
    public void setDistributionSite(String distributionSite) {
        this.distributionSite = distributionSite;
    }
    
    public Integer getDistributionSiteId() {
        return this.distributionSiteId;
    }
    
    public void setDistributionSiteId(Integer distributionSiteId) {
        this.distributionSiteId = distributionSiteId;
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


}
