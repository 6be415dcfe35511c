/*
 * Remote EJB view offering the same operations as the local IAssetListManager, for callers outside
 * the container.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.TitleAssetId;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface IAssetListManagerRemote {
	AssetList get(long id);

	/**
	 * Assets are named as title id and asset id pairs; removeAssetsWithElementId takes entry ids
	 * instead.
	 */
	AssetList addAssets(long id, List<TitleAssetId> titlAssetId) throws AssetListValidationException;
	void removeAssetsWithElementId(long id, List<Long> elementIds);
	void removeAssets(long id, List<TitleAssetId> titlAssetId);

	/**
	 * create and update throw AssetListValidationException on rejected input; delete throws
	 * AssetListDeleteException when vetoed.
	 */
	AssetList create(AssetList assetList) throws AssetListValidationException;
	AssetList update(AssetList assetList) throws AssetListValidationException;
	void delete(long id) throws AssetListDeleteException;
	
	Collection<AssetList> search(int start, int limit, String sortField, boolean ascending);
	Collection<AssetList> search(int start, int limit, String sortField, boolean ascending, String filter);
	int count();
	
	List<AssetList> getAllAssetLists();
	List<AssetList> getAllAssetListsByTitleId(Long titleId);

	String export(Long id) throws AssetListExporterException;
	String export(Long id, String format) throws AssetListExporterException;	
}
