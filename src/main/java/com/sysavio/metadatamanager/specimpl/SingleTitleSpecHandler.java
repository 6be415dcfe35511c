/*
 * Merges, prunes and rebuilds the title level under a spec's single top element, and only ever
 * works on the first TITLE child an asset holds. The require methods accept only the TITLE type,
 * compared case-insensitively, and the matching hooks then merge fields into that title or attach
 * a title where there is none.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.NextRevision;
import com.sysavio.metadatamanager.model.Relation;

import java.util.List;

/**
 * Generic methods to deal with specs that have a single front level element which
 * can have some of the fields live on the 2nd level element.
 *
 */
public abstract class SingleTitleSpecHandler extends SpecHandlerBase {

	@Override
	protected void specSpecificMerging(Asset oldAsset, NextRevision nextRevision, Relation newRelation, Asset newTargetAsset) {
		// Only the first old title takes part. When there is none, the new title is attached as a
		// child instead of merged.
		List<Asset> oldTitleAssets = oldAsset.getTargetAssets(Item.ItemType.TITLE.toString());
		if (oldTitleAssets != null && oldTitleAssets.size() > 0) {
			mergeFields(newTargetAsset, oldTitleAssets.get(0), Item.ItemType.TITLE.toString(), nextRevision);
			// If merging raised the old title's revision, the parent's latest revision number is
			// moved to match it.
			if (nextRevision != null && oldTitleAssets.get(0).isRevisionNumberUpdated()) {
				oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
			}			
		}
		else {
			//add the title to the model
			if (nextRevision == null) {
				// With no next revision, a temporary revision holding the parent's current latest
				// number lets the title be added without advancing the revision.
				NextRevision tempNextRevision = new NextRevision();
				tempNextRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
				oldAsset.addChild(newRelation.getTargetAsset(), tempNextRevision, true);
			}
			else
				oldAsset.addChild(newRelation.getTargetAsset(), nextRevision, true);			
		}		
	}

	@Override
	protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation, Asset oldTitle) {
		List<Asset> newTitleAssets = newAsset.getTargetAssets(Item.ItemType.TITLE.toString());
		if (newTitleAssets != null && newTitleAssets.size() > 0) {
			// The new title takes the old title's TTVId before the merge, so the merged title
			// keeps the stored title's identity.
			newTitleAssets.get(0).setTTVId(oldTitle.getTTVId());
			mergeFields(newTitleAssets.get(0), oldTitle, getAssetType(oldTitle));
		}
		else {
			// With no incoming title, the old title's fields and TTVId are copied into a new TITLE
			// item so that the merged model still includes it.
			Item i = new Item();
			i.setType(Item.ItemType.TITLE);
			i.setFields(oldTitle.getFields());
			i.setTTVId(oldTitle.getTTVId());
			newAsset.addChild(i);
		}		
	}


	@Override
	protected boolean requireSpecSpecificMerging(String assetType) {
		return Item.ItemType.TITLE.toString().equalsIgnoreCase(assetType);
	}

	@Override
	protected boolean requireSpecSpecificSearchForPruning(String assetType) {
		return Item.ItemType.TITLE.toString().equalsIgnoreCase(assetType);
	}

	@Override
	protected Asset specSpecificSearchForPruning(String assetType, Asset newAsset, Asset oldTargetAsset) {
		Asset newTargetAsset = null;
		List<Asset> titleAssets = newAsset.getTargetAssets(Item.ItemType.TITLE.toString());
		if (titleAssets != null && titleAssets.size() > 0) {
			// Returns the first title of the new asset, or null when it has none.
			newTargetAsset = titleAssets.get(0);
		}
		return newTargetAsset;
	}
}
