/*
 * Carries a site id and a name over GWT RPC, with an empty public constructor so serialization can
 * build it. createCopy copies both fields directly; Integer and String are immutable, so the copy
 * is independent. It returns ICopyable, so callers must cast it.
 */
package com.sysavio.cms.portal.content.client.title.model.sites;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

public class UIActiveDistributionSiteItem implements IsSerializable, ICopyable
{
    private Integer siteId;
    private String name;

    public UIActiveDistributionSiteItem()
    {
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer id) {
        this.siteId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public ICopyable createCopy()
    {
        UIActiveDistributionSiteItem copy = new UIActiveDistributionSiteItem();
        copy.siteId = this.siteId;
        copy.name = this.name;
        return copy;
    }
}
