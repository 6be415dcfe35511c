package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.entities.IAssetList;

import org.w3c.dom.Document;

/**
 * Exports an asset list with the metadata of its titles.
 */
public interface IAssetListExport<T extends IAssetList>
{
    /**
     * @param spec the name of the specification the titles' metadata is written in
     */
    Document export(T assetList, String spec);
}
