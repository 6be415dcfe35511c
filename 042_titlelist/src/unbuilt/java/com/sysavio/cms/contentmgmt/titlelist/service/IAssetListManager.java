/*
 * Declares the local EJB business interface for asset lists: fetching, creating, updating and
 * deleting them, adding or removing assets given as title and asset id pairs, paged search,
 * counting, and export as a string. Validation, deletion and export failures surface as the
 * checked exceptions each method declares.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.TitleAssetId;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IAssetListManager
{
    AssetList get( long id );

    AssetList addAssets( long assetListId, List<TitleAssetId> titleAssetIds ) throws AssetListValidationException;

    void removeAssets( long assetListId, List<TitleAssetId> addedTitleAssetIds );

    AssetList create( AssetList assetList ) throws AssetListValidationException;

    AssetList update( AssetList assetList ) throws AssetListValidationException;

    void delete( long id ) throws AssetListDeleteException;

    /**
     * Offset and limit page the results; the name filter and showExternal narrow them.
     */
    Collection<AssetList> search( int offset, int limit, String nameFilter, boolean showExternal );

    Collection<AssetList> search( int offset, int limit, String nameFilter, boolean showExternal, String assetFilter );

    int count();

    List<AssetList> getAllAssetLists();

    List<AssetList> getAllAssetListsByTitleId( Long titleId );

    String export( Long id ) throws AssetListExporterException;

    /**
     * Takes an explicit format, which the other overload does not accept.
     */
    String export( Long id, String format ) throws AssetListExporterException;
}
