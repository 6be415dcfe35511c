package com.sysavio.cms.contentmgmt.titlelist.plugins.vodplaylist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListValidationException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * The Vod Playlist Validator validates the assets added to a VOD playlist
 * 
 */
public class VodPlaylistValidator implements IAssetListValidator
{
    public VodPlaylistValidator()
    {

    }

    /**
     * No list-wide checks are made, so every list passes.
     */
    @Override
    public void validateAssetList(AssetList assetList) throws AssetListValidationException
    {
        // do nothing
    }

    @Override
    public void validateAssetToAdd(Title ttl, long assetId, AssetList assetList) throws AssetListValidationException
    {
        // validate the metadata destination value.
        // if the value is MDMS, then only "package" type of assets can be added.
        AssetListMetadata dest = assetList.getAssetListMetadata("destination");
        // The check runs only when destination is exactly "MDMS", compared case-sensitively. Any
        // other value, or no destination, accepts every asset type.
        if (dest != null && dest.getStringValue() != null && dest.getStringValue().equals("MDMS"))
        {
            // validate that only package types can be added
            Asset asset = ttl.getAsset(assetId);
            // An asset id not found on the title is rejected the same way as an asset that is not
            // a package.
            if (asset == null || !asset.getAssetType().equals(AssetType.PACKAGE.name()))
            {
                AssetListValidationException ae = new AssetListValidationException();
                ae.add(AssetListErrorCode.INVALID_ASSET_TYPE);
                throw ae;
            }
        }
    }

}
