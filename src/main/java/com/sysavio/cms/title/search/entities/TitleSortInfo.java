package com.sysavio.cms.title.search.entities;

import com.sysavio.workflow.util.SortingOrder;

public class TitleSortInfo {

	private String sortItemName;
	private SortingOrder order;
	private Class<?> sortEntityClazz;
	/**
	 * Public and without a setter, unlike the other fields; readable directly or through
	 * getAssetType.
	 */
	public String assetType;

	/**
	 * Leaves every field null; only sortItemName can be set afterwards.
	 */
	public TitleSortInfo() {
	}

	/**
	 * Initialize title sort info from required parameters
	 * 
	 * @param sortItemName     name of the field to be sorted by
	 * @param assetType        asset type of the sort field
	 * @param order            order of sorting
	 * @param sortEntityClazz  Class to sort by (Asset or Title)
	 */
	public TitleSortInfo(String sortItemName, String assetType, SortingOrder order, Class<?> sortEntityClazz) {
		this.sortItemName = sortItemName;
		this.assetType = assetType;
		this.order = order;
		this.sortEntityClazz = sortEntityClazz;
	}

	public String getSortItemName() {
		return sortItemName;
	}

	public void setSortItemName(String sortItemName) {
		this.sortItemName = sortItemName;
	}

	public SortingOrder getOrder() {
		return order;
	}

	public Class<?> getSortEntityClazz() {
		return sortEntityClazz;
	}
	
	public String getAssetType() {
		return assetType;
	}
}
