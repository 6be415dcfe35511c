/*
 * Mutable result of mapping an arrived file. It holds a status that can be changed after
 * construction and a growing text record of the titles the file was mapped to, which
 * addMappedTitle appends to and toString shows.
 */
package com.sysavio.watchpoint.pmm.core;

/**
 * The outcome of mapping an arrived file to a title.
 */
public class AssetMapInfo
{
	public enum Status
	{
		NO_MATCH,
		MULTIPLE_MATCHES,
		MATCHED_TITLE_UPDATED
	}

	private Status status;
	private final StringBuilder mappedTitles = new StringBuilder();

	public AssetMapInfo(Status status)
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
	 * Appends "[titleId:7|fileId:12|Validation Success|MOVIE]"; entries are separated by ", ".
	 */
	public void addMappedTitle(Long titleId, Long fileId, boolean validationSuccess, String assetType)
	{
		// The separator goes before every entry but the first, so two calls give "[...], [...]".
		if (mappedTitles.length() > 0)
		{
			mappedTitles.append(", ");
		}
		// A null id or asset type is written as the text "null".
		mappedTitles.append("[titleId:").append(titleId).append("|fileId:").append(fileId).append("|Validation ")
			.append(validationSuccess ? "Success" : "Failure").append("|").append(assetType).append("]");
	}

	public String getMappedTitles()
	{
		return mappedTitles.toString();
	}

	@Override
	public String toString()
	{
		return "Status: " + status + " | Mapped Titles: " + mappedTitles;
	}
}
