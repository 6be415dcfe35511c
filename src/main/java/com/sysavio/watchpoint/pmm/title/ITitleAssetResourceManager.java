/*
 * Declares registration, lookup and removal of three kinds of per-asset resources for a title (key
 * frames, still images and thumbnails), each registered with a file name and a file path. Key
 * frame and thumbnail lookups for one title and asset return a single resource, still image
 * lookups return a list, and a title-wide unregister method is declared as well.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

public interface ITitleAssetResourceManager extends Service {

	void registerKeyFrames(long titleId, long assetId, String fileName, String filePath);
	
	TitleAssetResource getKeyFrames(long titleId, long assetId);
	
	List<TitleAssetResource> getKeyFrames(long titleId);
	
	void unregisterKeyFrames(long titleId, long assetId);

	void registerStillImage(long titleId, long assetId, String fileName, String filePath);

	List<TitleAssetResource> getStillImages(long titleId, long assetId);

	List<TitleAssetResource> getStillImages(long titleId);

	void unregisterStillImages(long titleId, long assetId, String filePath);

	void unregisterStillImages(long titleId, long assetId);

	void registerThumbnail(long titleId, long assetId, String fileName, String filePath);

	TitleAssetResource getThumbnail(long titleId, long assetId);

	List<TitleAssetResource> getThumbnails(long titleId);

	void unregisterThumbnail(long titleId, long assetId);

	void unregisterResourcesForTitle(long titleId);

	List<TitleAssetResource> getUnfilterThumbnailList( long titleId, long assetId );

	List<TitleAssetResource> getUnfilterThumbnailList( long titleId );

}
