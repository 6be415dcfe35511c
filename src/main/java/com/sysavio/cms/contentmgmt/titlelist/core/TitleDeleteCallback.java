package com.sysavio.cms.contentmgmt.titlelist.core;

import com.sysavio.cms.contentmgmt.titlelist.ejb.AssetListManager;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.TitleAssetId;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback;
import com.sysavio.watchpoint.pmm.title.TitleDeleteException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Before a title is deleted, removes every entry for that title from each asset list that
 * references it.
 */
public class TitleDeleteCallback implements ITitleDeleteCallback {

	private static final org.apache.log4j.Logger logger = Logger.getLogger(TitleDeleteCallback.class);


	@Override
	public void onBeforeDelete(Title title) throws TitleDeleteException {
		try {
			logger.debug("Title: [" + title + "] is being deleted. Attempting to delete all assets related in title lists.");
			IAssetListManager assetListManager = InjectionUtil.injectInstance(AssetListManager.class, IAssetListManager.class);
			//find all asset lists that contain assets for the title that is being deleted
			List<AssetList> assetLists = assetListManager.getAllAssetListsByTitleId(title.getId());

			//remove all title assets for the title that is being deleted
			//from each of the related asset lists
			for(AssetList assetList : assetLists) {
				// A fresh list per asset list, so ids are removed only from the list they were
				// found in.
				List<TitleAssetId> titleAssetIdsToRemove = new ArrayList<TitleAssetId>();

				//collect all assets for this title that exist in the asset list
				for (AssetListAssetMap alam : assetList.getAssetsMap()) {
					// Entries of other titles in the same asset list are kept.
					if(alam.getTitle().equals(title)) {
						// All assets of this title in the list are collected so that a single
						// removeAssets call per list clears them.
						titleAssetIdsToRemove.add(new TitleAssetId(alam.getTitle().getId(), alam.getAssetId()));
					}
				}

				//attempt to remove all assets collected for removal from current asset list
				assetListManager.removeAssets(assetList.getId(), titleAssetIdsToRemove);
			}

		} catch (Exception e) {
			logger.error("Failed to delete Title [" + title + "] due to problems updating the related asset lists");
			// Any failure, including the manager lookup, is rethrown as TitleDeleteException with
			// code AssetList_001 instead of being swallowed.
			throw new TitleDeleteException("AssetList_001", "Title [" + title + "] cannot be deleted due to problems updating the related title lists", e);
		}
	}

	@Override
	public void onDelete(Title title)throws TitleDeleteException {
		//no implementation needed at this point
	}

}
