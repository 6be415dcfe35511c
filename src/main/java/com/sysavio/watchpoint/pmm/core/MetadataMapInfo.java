package com.sysavio.watchpoint.pmm.core;

import java.util.List;

/**
 * The outcome of creating or merging titles from an arrived metadata file: the titles with the
 * assets whose files were mapped, and the assets that need manual mapping.
 */
public class MetadataMapInfo
{
	public enum Status
	{
		TITLES_NOT_FOUND,
		TITLES_MERGED,
		DUPLICATE_ASSETS_FOUND
	}

	private Status status;
	private final StringBuilder mappedTitles = new StringBuilder();
	private final StringBuilder duplicateAssets = new StringBuilder();

	public MetadataMapInfo(Status status)
	{
		this.status = status;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	/**
	 * Appends "[titleId:7|Validation Success|mappedAssets:MOVIE:42, PREVIEW:43]"; entries are
	 * separated by ", ".
	 */
	public void addMappedTitle(Long titleId, boolean validationSuccess, List<String> mappedAssets)
	{
		if (mappedTitles.length() > 0)
		{
			mappedTitles.append(", ");
		}
		mappedTitles.append("[titleId:").append(titleId).append("|Validation ")
			.append(validationSuccess ? "Success" : "Failure").append("|mappedAssets:");
		appendJoined(mappedTitles, mappedAssets, ", ");
		mappedTitles.append("]");
	}

	/**
	 * Appends "[titleId|id1,id2|name1,name2]" for the assets of the title whose files need manual
	 * mapping; titles without such assets add nothing.
	 */
	public void addDuplicateAssets(Long titleId, List<String> assetNames, List<String> assetIds)
	{
		if (assetIds == null || assetIds.isEmpty())
		{
			return;
		}
		if (duplicateAssets.length() > 0)
		{
			duplicateAssets.append(", ");
		}
		duplicateAssets.append("[").append(titleId).append("|");
		appendJoined(duplicateAssets, assetIds, ",");
		duplicateAssets.append("|");
		appendJoined(duplicateAssets, assetNames, ",");
		duplicateAssets.append("]");
	}

	public String getMappedTitles()
	{
		return mappedTitles.toString();
	}

	public String getDuplicateAssets()
	{
		return duplicateAssets.toString();
	}

	private static void appendJoined(StringBuilder sb, List<String> values, String separator)
	{
		if (values == null)
		{
			return;
		}
		for (int i = 0; i < values.size(); i++)
		{
			if (i > 0)
			{
				sb.append(separator);
			}
			sb.append(values.get(i));
		}
	}

	@Override
	public String toString()
	{
		return "Status: " + status + " | Mapped Titles: " + mappedTitles + " | Duplicate Assets: " + duplicateAssets;
	}
}
