/*
 * Carries a title's history over GWT RPC: progress items, the latest title version, a normalized
 * name, updated names and a series flag. createCopy carries over only the version and the progress
 * items.
 */
package com.sysavio.cms.portal.content.client.title.model.history;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

import java.util.ArrayList;
import java.util.List;

public class UITitleHistory implements IsSerializable, ICopyable
{
	List<UIProgressItem> progressItems = new ArrayList<UIProgressItem>();
	private String latestTitleVersion;
	private String normalizedName;
	private List<String> updatedNames = new ArrayList<String>();
	private boolean isSeriesTitle = false;
	
	public boolean isSeriesTitle(){
		return isSeriesTitle;
	}
	
	public void setSeriesTitle(boolean isSeriesTitle){
		this.isSeriesTitle = isSeriesTitle;
	}
	
	public String getNormalizedName(){
		return normalizedName;
	}
	
	public void setNormalizedName(String normalizedName){
		this.normalizedName = normalizedName;
	}
	
	public List<String> getUpdatedNames(){
		return updatedNames;
	}
	
	public void setUpdatedNames(List<String> updatedNames){
		this.updatedNames = updatedNames;
	}
	
	/**
	 * Appends to the current list, which starts empty; repeated names are kept.
	 */
	public void addUpdatedNames(String updatedName){
		this.updatedNames.add(updatedName);
	}

	public List<UIProgressItem> getProgressItems()
	{
		return progressItems;
	}

	public void setProgressItems(List<UIProgressItem> progressItems)
	{
		// A null argument becomes a new empty list, so the loop in createCopy iterates it without
		// a null check.
		this.progressItems = progressItems != null ? progressItems : new ArrayList<UIProgressItem>();
	}

	public String getLatestTitleVersion()
	{
		return latestTitleVersion;
	}

	public void setLatestTitleVersion(String latestTitleVersion)
	{
		this.latestTitleVersion = latestTitleVersion;
	}

	public UITitleHistory createCopy()
	{
		UITitleHistory copy = new UITitleHistory();
		copy.setLatestTitleVersion(getLatestTitleVersion());
		// Each item goes through its own createCopy into the copy's new list, so adding or
		// removing items on one history leaves the other unchanged.
		for (UIProgressItem progressItem : this.getProgressItems())
		{
			copy.getProgressItems().add(progressItem.createCopy());
		}
		
		return copy;
	}
}
