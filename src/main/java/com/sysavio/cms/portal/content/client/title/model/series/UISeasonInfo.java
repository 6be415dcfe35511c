/*
 * UISeasonInfo pairs an asset id with a field value for GWT RPC and can copy itself through
 * ICopyable. createCopy fills a new instance through the setters, and both fields are immutable
 * types, so the copy shares no mutable state with the original.
 */
package com.sysavio.cms.portal.content.client.title.model.series;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

public class UISeasonInfo implements IsSerializable, ICopyable
{
    Long assetId;
    String fieldValue;

    public Long getAssetId()
    {
        return assetId;
    }

    public void setAssetId(Long assetId)
    {
        this.assetId = assetId;
    }

    public String getFieldValue()
    {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue)
    {
        this.fieldValue = fieldValue;
    }

    @Override
    public ICopyable createCopy()
    {
        UISeasonInfo copy = new UISeasonInfo();
        copy.setAssetId(getAssetId());
        copy.setFieldValue(getFieldValue());
        return copy;
    }
}
