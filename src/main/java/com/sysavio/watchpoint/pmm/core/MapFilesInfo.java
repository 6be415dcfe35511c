package com.sysavio.watchpoint.pmm.core;

import com.sysavio.metadatamanager.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets of a title whose files were mapped from the asset folder, and those whose file
 * matched more than one candidate (manual mapping required).
 */
public class MapFilesInfo
{
	private List<Asset> mappedAssets = new ArrayList<Asset>();
	private List<Asset> duplicateAssets = new ArrayList<Asset>();
	private boolean manualMappingRequired;

	public List<Asset> getMappedAssets()
	{
		return mappedAssets;
	}

	public void setMappedAssets(List<Asset> mappedAssets)
	{
		this.mappedAssets = mappedAssets;
	}

	public List<Asset> getDuplicateAssets()
	{
		return duplicateAssets;
	}

	public void setDuplicateAssets(List<Asset> duplicateAssets)
	{
		this.duplicateAssets = duplicateAssets;
	}

	public boolean isManualMappingRequired()
	{
		return manualMappingRequired;
	}

	public void setManualMappingRequired(boolean manualMappingRequired)
	{
		this.manualMappingRequired = manualMappingRequired;
	}
}
