/*
 * Turns a title's progress items into a UI history summary. build records the title asset's
 * current version and copies each progress item into a UIProgressItem. Items recorded against that
 * version are flagged as latest, and the list is sorted newest first. The builder holds no state,
 * so one instance can serve many titles.
 */
package com.sysavio.cms.portal.content.server.title.history;

import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class UITitleHistoryBuilder
{
	public UITitleHistoryBuilder() {}
	
	/** Create summary of Title history (of ProgressItems) in UI form.
	 *  Return in descending chronological order. */
	public UITitleHistory build(Title title) {
		UITitleHistory uiHistory = new UITitleHistory();
		uiHistory.setLatestTitleVersion(title.getAsset().getVersion());
		buildProgressItems(title, uiHistory);
		
		return uiHistory;
	}

	private void buildProgressItems(Title title, UITitleHistory history) {
		Collection<ProgressItem> progressItems = title.getAllProgressItems();
		// A null collection leaves the history's progress list untouched and unsorted.
		if (progressItems != null) {
			for (ProgressItem progressItem : progressItems) {
				UIProgressItem uiProgressItem = buildProgressItem(title, progressItem);
				history.getProgressItems().add(uiProgressItem);
			}
			
			Collections.sort(history.getProgressItems(),
					 new Comparator<UIProgressItem>() {
						public int compare(UIProgressItem lhs, UIProgressItem rhs) {
							Date lhsDate = lhs.getTimestamp();
							Date rhsDate = rhs.getTimestamp();
							// Arguments are swapped for descending time; equal timestamps fall
							// back to ascending name with null treated as empty, so at the same
							// time a null-named item sorts before one named "b".
							int result = rhsDate.compareTo(lhsDate);
							if (result == 0) {
								String lhsName = lhs.getName();
								String rhsName = rhs.getName();
								if (lhsName == null) lhsName = "";
								if (rhsName == null) rhsName = "";
								result = lhsName.compareTo(rhsName);
							}
							
							return result;
						}
					 }
			);
		}
	}
	
	private UIProgressItem buildProgressItem(Title title, ProgressItem progressItem) {
		UIProgressItem uiProgressItem = new UIProgressItem();
		uiProgressItem.setId(progressItem.getId());
		uiProgressItem.setTitleId(progressItem.getTitleId());
		uiProgressItem.setAssetListId(progressItem.getAssetListId());
		uiProgressItem.setName(progressItem.getName());
		uiProgressItem.setValue(progressItem.getValue());
		uiProgressItem.setSuccess(progressItem.getIsSuccess());
		uiProgressItem.setTimestamp(progressItem.getTimestamp());
		uiProgressItem.setTitleRevision(progressItem.getTitleRevision());
		uiProgressItem.setSourceComponentName(progressItem.getSourceComponentName());
		uiProgressItem.setSourceEntityName(progressItem.getSourceEntityName());
		uiProgressItem.setSourceId(progressItem.getSourceId());
		
		String latestVersion = title.getAsset().getVersion();
		String version = progressItem.getTitleRevision();
		// An item is marked latest only when the title has a version equal to the item's revision;
		// a null title version marks none.
		uiProgressItem.setLatestRevision(latestVersion != null && latestVersion.equals(version));
		
		return uiProgressItem;
	}
}
