/*
 * Builds a readable summary of mapped titles alongside an overall Status, which is either titles
 * not found or titles merged. Each addMappedTitle call appends one bracketed entry to a single
 * buffer, and getMappedTitles and toString read that buffer back.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Item;

import java.util.Map;

public class TitleMapInfo
{
	
	public enum Status
	{
		TITLES_NOT_FOUND,
		TITLES_MERGED
	}
	
	private static final String TITLEID_PREFIX             = "titleId:";
	private static final String MAPPED_ASSET_FILES         = "mappedAssetFiles:";
	
	private Status status;
	private StringBuffer mappedTitles;
	
	public TitleMapInfo(Status status)
	{
		this.status = status;
		mappedTitles = new StringBuffer();
	}
	
	public Status getStatus()
	{
		return status;
	}
	
	public void setStatus(Status status)
	{
		this.status = status;
	}
	
	public void addMappedTitle(Long titleId, boolean validationSuccess, Map<Asset, File> mappedAssets)
	{
	    // A separator goes only between entries. One title with id 7, a file "u" with id 3 and an
	    // asset of type T gives "[titleId:7|Validation Success|mappedAssetFiles:u=3, |T]". A null
	    // map gives "[titleId:7|Validation Success|mappedAssetFiles:]".
	    if (mappedTitles.length() > 0)
		{
			mappedTitles.append(", ");
		}
		mappedTitles.append("[").append(TITLEID_PREFIX).append(titleId).append("|").append("Validation ")
			.append(validationSuccess ? "Success" : "Failure").append("|").
			append(MAPPED_ASSET_FILES);
		
		if (mappedAssets != null)
		{
			
			for (File file : mappedAssets.values())
			{
			    
				// Every file, the last one included, is followed by ", ". The asset types below
				// use a first-time flag instead.
				mappedTitles.append(file.getURL() + "="+file.getId());	
				mappedTitles.append(", ");
			}
			
			mappedTitles.append("|");
			
			boolean firstTime = true;
			for (Asset asset : mappedAssets.keySet())
			{
				if (firstTime)
				{
					firstTime = false;
				}
				else
				{
					mappedTitles.append(", ");
				}
				// Each key is cast to Item, so an Asset that is not an Item throws
				// ClassCastException.
				mappedTitles.append(((Item)asset).getType());
			}
		}
		
		mappedTitles.append("]");
	}
	
	public String getMappedTitles()
	{
		return mappedTitles.toString();
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Status: ").append(status).append(" | ");
		sb.append("Mapped Titles: ").append(mappedTitles);
		return sb.toString();
	}

}
