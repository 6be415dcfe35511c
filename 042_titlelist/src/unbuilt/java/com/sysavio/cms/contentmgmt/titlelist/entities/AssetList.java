/*
 * Models a named asset list and its ordered entries, each an AssetListAssetMap linking a title to
 * an asset id, plus list-level metadata looked up by name. Entries are added, removed by title id
 * and asset id, or replaced in a new order, all by changing the held list in place. Identity, and
 * with it hashing and equality, rests only on the numeric id.
 */
package com.sysavio.cms.contentmgmt.titlelist.entities;

import java.util.ArrayList;
import java.util.List;

public class AssetList
{
    private long id;

    private String name;

    private String type;

    private Long contentClass;

    private String description;

    /**
     * Holds entries in the order they were added or last reordered; duplicates are not filtered
     * out.
     */
    private List<AssetListAssetMap> assetsMap = new ArrayList<AssetListAssetMap>();

    private List<AssetListMetadata> listMetadata = new ArrayList<AssetListMetadata>();

    /**
     * Scans every entry without stopping, so when several share a name the last one wins; returns
     * null when none match.
     */
    public AssetListMetadata getAssetListMetadata( String name )
    {
        AssetListMetadata assetListMetadata = null;
        for( AssetListMetadata metadata : listMetadata )
        {
            if( metadata.getName().equals( name ) )
            {
                assetListMetadata = metadata;
            }
        }
        return assetListMetadata;
    }

    /**
     * Appends in the argument's order after any existing entries.
     */
    public void addAssetsMap( List<AssetListAssetMap> assetsMap )
    {
        for( AssetListAssetMap assetMap : assetsMap )
        {
            this.assetsMap.add( assetMap );
        }
    }

    /**
     * Walks a snapshot of the entries so that removing from the live list does not disturb the
     * inner loop; an entry is removed only when both its asset id and its title id match. The
     * break removes one match per argument entry, and since the snapshot is never updated, a key
     * given twice still removes only one entry.
     */
    public void removeAssetsMap( List<AssetListAssetMap> assetsMap )
    {
        List<AssetListAssetMap> alamTempList = new ArrayList<>();
        alamTempList.addAll( this.assetsMap );
        for( AssetListAssetMap assetMap : assetsMap )
        {
            for( AssetListAssetMap assetMapTemp : alamTempList )
            {
                if( assetMapTemp.getAssetId() == assetMap.getAssetId() )
                {
                    if( assetMapTemp.getTitle().getId().equals( assetMap.getTitle().getId() ) )
                    {
                        this.assetsMap.remove( assetMapTemp );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes entries one at a time until the list is empty, which leaves the same list object in
     * place, now with nothing in it.
     */
    public void removeAssetMap()
    {
        while( !assetsMap.isEmpty() )
        {
            assetsMap.remove( assetsMap.iterator().next() );
        }
    }

    public void setId( long id )
    {
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void setContentClass( Long contentClass )
    {
        this.contentClass = contentClass;
    }

    public Long getContentClass()
    {
        return contentClass;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Keeps the caller's list itself, so the add, remove and reorder methods later change that
     * same list.
     */
    public void setAssetsMap( List<AssetListAssetMap> assetsMap )
    {
        this.assetsMap = assetsMap;
    }

    public List<AssetListAssetMap> getAssetsMap()
    {
        return assetsMap;
    }

    public void setListMetadata( List<AssetListMetadata> listMetadata )
    {
        this.listMetadata = listMetadata;
    }

    public List<AssetListMetadata> getListMetadata()
    {
        return listMetadata;
    }

    /**
     * Empties the held list before reading the argument, so the argument must be a different list
     * object or the result is empty.
     */
    public void reOrderAssetMaps( List<AssetListAssetMap> assetMaps )
    {
        assetsMap.clear();
        for( AssetListAssetMap alam : assetMaps )
        {
            assetsMap.add( alam );
        }
    }

    /**
     * Folds the 64-bit id into an int, for example id 5 gives 31 * 1 + 5 = 36, keeping it in step
     * with equals, which compares only id.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        AssetList other = (AssetList) obj;
        if( id != other.id )
            return false;
        return true;
    }

}
