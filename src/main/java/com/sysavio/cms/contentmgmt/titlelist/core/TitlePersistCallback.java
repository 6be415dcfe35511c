/*
 * Keeps asset lists in step with a title after it is saved. It finds each list that references the
 * title and removes any entries whose asset id the title no longer has. Changes go through the
 * asset list manager's removeAssets, and runtime failures abort the persist with a
 * TitlePersistException.
 */
package com.sysavio.cms.contentmgmt.titlelist.core;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.TitleAssetId;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistCallback;
import com.sysavio.watchpoint.pmm.title.TitlePersistException;

import java.util.ArrayList;
import java.util.List;

public class TitlePersistCallback implements ITitlePersistCallback {

	/**
	 * Nothing is needed before persisting; all the work happens in onPersist once the title's
	 * assets are final.
	 */
	@Override
    public void onBeforePersist(Title title) throws TitlePersistException {
		
	}

	@Override
    public void onPersist(Title title) throws TitlePersistException {

		try
        {
			IAssetListManager service = getAssetListManager();
			//assuming service is always valid
			
			// Handling logic for updating all asset lists that this title belong to
			Long titleId = title.getId();
	        List<AssetList> list = service.getAllAssetListsByTitleId(titleId);
			
			//iterating the list
			for (AssetList assetList : list)
            {
	            List<AssetListAssetMap> map = assetList.getAssetsMap();
	            
	            List<TitleAssetId> assetsToRemove = new ArrayList<TitleAssetId>();
	            
	            for (AssetListAssetMap mapEntry :  map)
                {
	                // Only entries that belong to this title
	            	if (title.equals(mapEntry.getTitle()))
	            	{
	            		long assetId = mapEntry.getAssetId();
	            		
	            		// A null result means the asset was removed from the title, so the list
	            		// entry no longer points at anything and must go.
	            		if (title.getAsset(assetId) == null)
	            		{
	            			//asset does not exist in title
	            			assetsToRemove.add(new TitleAssetId(titleId, assetId));
	            		}
	            	} 
                }
	            // Lists where every entry for this title still matches are left alone, so
	            // removeAssets is called only when there is something to remove.
	            if (assetsToRemove.size() > 0)
	            {
	            	service.removeAssets(assetList.getId(), assetsToRemove);
	            }
            }
        }
		catch (RuntimeException rte)
		{
			// Only runtime exceptions are converted, under code AssetList_002, with the original
			// kept as the cause.
			throw new TitlePersistException(
					"AssetList_002", 
					"Title [" + title + "] cannot be persisted due to problems updating the related title lists.",
					rte);
		}
	}

	private IAssetListManager getAssetListManager() 
	{
		// Looked up again on each onPersist call by its JNDI name.
		IAssetListManager assetListManager = InjectionUtil.injectInstance("cms/AssetListManager/local", IAssetListManager.class);
		return assetListManager;
	}
	
}
