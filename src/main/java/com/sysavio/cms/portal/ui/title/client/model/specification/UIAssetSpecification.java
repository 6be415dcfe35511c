package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The asset definitions of one specification, as the console uses them: the root definitions in
 * the order added, each knowing this specification; and the content class (and partner) that the
 * specification was built for, if any.
 */
public class UIAssetSpecification implements IsSerializable
{
    private List<UIAssetDefinition> assetDefinitions = new ArrayList<UIAssetDefinition>();

    private long contentClassId;
    private String contentClassName;
    /** The ordinal of the content class type. */
    private int contentClassTypeId;
    private long partnerId;
    private String providerId;

    public List<UIAssetDefinition> getAssetDefinitions()
    {
        return assetDefinitions;
    }

    /**
     * Null is ignored.
     */
    public void addAssetDefinition(UIAssetDefinition assetDefinition)
    {
        if (assetDefinition != null)
        {
            assetDefinition.setSpecification(this);
            assetDefinitions.add(assetDefinition);
        }
    }

    public UIAssetDefinition getAssetDefinition(String assetType)
    {
        return findFirstAssetDefinition(assetType);
    }

    /**
     * The first definition of the given asset type, searched breadth first through the root
     * definitions and, below each group, its children; null when none has that type.
     */
    public UIAssetDefinition findFirstAssetDefinition(String assetType)
    {
        List<UIAssetDefinition> pending = new ArrayList<UIAssetDefinition>(assetDefinitions);
        for (int i = 0; i < pending.size(); i++)
        {
            UIAssetDefinition definition = pending.get(i);
            if (definition.getAssetType() != null && definition.getAssetType().equals(assetType))
            {
                return definition;
            }
            if (definition instanceof UIGroupAssetDefinition)
            {
                pending.addAll(((UIGroupAssetDefinition) definition).getChildren());
            }
        }
        return null;
    }

    public long getContentClassId()
    {
        return contentClassId;
    }

    public void setContentClassId(long contentClassId)
    {
        this.contentClassId = contentClassId;
    }

    public String getContentClassName()
    {
        return contentClassName;
    }

    public void setContentClassName(String contentClassName)
    {
        this.contentClassName = contentClassName;
    }

    public int getContentClassTypeId()
    {
        return contentClassTypeId;
    }

    public void setContentClassTypeId(int contentClassTypeId)
    {
        this.contentClassTypeId = contentClassTypeId;
    }

    public long getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(long partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getProviderId()
    {
        return providerId;
    }

    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }
}
