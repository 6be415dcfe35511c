/*
 * Joins one asset list to a title and an asset id, and carries per-entry metadata found by name.
 * The pair of asset id and title id is what AssetList uses to find an entry when removing it.
 */
package com.sysavio.cms.contentmgmt.titlelist.entities;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;

public class AssetListAssetMap
{

    private long id;

    /**
     * Back-reference to the owning list, set separately; the two-argument constructor leaves it
     * null.
     */
    private AssetList assetList;

    private Title title;

    private long assetId;

    private List<AssetListElementMetadata> listElementMetadata = new ArrayList<AssetListElementMetadata>();

    public AssetListAssetMap()
    {
    }

    /**
     * Chains to the no-argument constructor so the metadata list starts out empty.
     */
    public AssetListAssetMap( Title _title, long assetId )
    {
        this();
        this.title = _title;
        this.assetId = assetId;
    }

    /**
     * Stops at the first entry whose name matches, unlike the list-level lookup in AssetList,
     * which keeps the last; returns null when there is no match.
     */
    public AssetListElementMetadata getAssetListElementMetadata( String name )
    {
        AssetListElementMetadata assetListMetadata = null;
        for( AssetListElementMetadata metadata : listElementMetadata )
        {
            if( metadata.getName().equals( name ) )
            {
                assetListMetadata = metadata;
                break;
            }
        }
        return assetListMetadata;
    }

    public void setId( long id )
    {
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    public void setAssetList( AssetList assetList )
    {
        this.assetList = assetList;
    }

    public AssetList getAssetList()
    {
        return assetList;
    }

    public void setTitle( Title title )
    {
        this.title = title;
    }

    public Title getTitle()
    {
        return title;
    }

    public void setAssetId( long assetId )
    {
        this.assetId = assetId;
    }

    public long getAssetId()
    {
        return assetId;
    }

    /**
     * Replaces null with a new empty list, so together with the field initializer the getter never
     * returns null.
     */
    public void setListElementMetadata( List<AssetListElementMetadata> listElementMetadata )
    {
        this.listElementMetadata = listElementMetadata;
        if( this.listElementMetadata == null )
        {
            this.listElementMetadata = new ArrayList<AssetListElementMetadata>();
        }
    }

    public List<AssetListElementMetadata> getListElementMetadata()
    {
        return listElementMetadata;
    }

}
