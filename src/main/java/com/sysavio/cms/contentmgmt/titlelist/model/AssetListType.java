/*
 * Describes one kind of asset list: its name, display name, the fields allowed in list-level and
 * per-asset metadata, and pluggable validator, delete-validator and exporter hooks. The
 * constructor and both metadata setters keep the two field lists non-null, while the three hooks
 * stay null until set.
 */
package com.sysavio.cms.contentmgmt.titlelist.model;

import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListDeleteValidator;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator;

import java.util.ArrayList;
import java.util.List;

public class AssetListType {

	private String name;
	private String displayName;
	/**
	 * Fields for metadata on the list itself; assetMetadata holds those for each asset entry.
	 */
	private List<Field> listMetadata;
	private List<Field> assetMetadata;
	
	/**
	 * Checks a whole list and each asset before it is added.
	 */
	private IAssetListValidator titleListTypeValidator;
	private IAssetListDeleteValidator titleListTypeDeleteValidator;
	private IAssetListExporter titleListTypeExporter;
	
	public AssetListType() {
		listMetadata = new ArrayList<Field>();
		assetMetadata = new ArrayList<Field>();
	}
	
	public void setTitleListTypeValidator(IAssetListValidator titleListTypeValidator) {
		this.titleListTypeValidator = titleListTypeValidator;
	}
	public void setTitleListTypeDeleteValidator(IAssetListDeleteValidator titleListTypeDeleteValidator) {
		this.titleListTypeDeleteValidator = titleListTypeDeleteValidator;
	}
	public IAssetListValidator getTitleListTypeValidator() {
		return titleListTypeValidator;
	}
	public IAssetListDeleteValidator getTitleListTypeDeleteValidator() {
		return titleListTypeDeleteValidator;
	}
	public void setTitleListTypeExporter(IAssetListExporter titleListTypeExporter) {
		this.titleListTypeExporter = titleListTypeExporter;
	}
	public IAssetListExporter getTitleListTypeExporter() {
		return titleListTypeExporter;
	}

	public void setListMetadata(List<Field> listMetadata) {
		this.listMetadata = listMetadata;
		// Null becomes an empty list, so getListMetadata never returns null.
		if(this.listMetadata == null){
			this.listMetadata = new ArrayList<Field>();
		}
	}

	public List<Field> getListMetadata() {
		return listMetadata;
	}

	public void setAssetMetadata(List<Field> assetMetadata) {
		this.assetMetadata = assetMetadata;
		// Same null guard, keeping getAssetMetadata non-null.
		if(this.assetMetadata == null){
			this.assetMetadata = new ArrayList<Field>();
		}
	}

	public List<Field> getAssetMetadata() {
		return assetMetadata;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDisplayName() {
		return displayName;
	}
}
