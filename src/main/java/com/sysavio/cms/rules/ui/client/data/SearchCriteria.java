/*
 * Search and sort parameters for the rule listing, serializable over GWT RPC. Besides the no-arg
 * and package-name constructors, the three-argument constructor turns a chosen metadata field into
 * a path string.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

@SuppressWarnings("serial")
public class SearchCriteria implements IsSerializable {

	private String packageName; //optional
	
	private String metadataFieldXpath; //optional

	/**
	 * Transient, so GWT RPC and Java serialization leave it out; only metadataFieldXpath carries
	 * the field across the wire.
	 */
	private transient IFieldTreeObject searchMetadataField;

	private String searchValue;
	
	private Boolean status;
	// The column and order ("asc" or "desc") the listing is sorted by.
	private String sortColumn;
	private String sortOrder;

	public SearchCriteria() {
	}
	
	public SearchCriteria(IFieldTreeObject searchMetadataField, String searchValue, Boolean status) {
		super();
		this.searchMetadataField = searchMetadataField;
		// With no field the path stays null. Otherwise it is the asset type followed by the field,
		// with a leading slash added if missing. For example, type Title and field name give
		// Title/name, and field /name gives the same result.
		if (searchMetadataField != null) {
			String field = searchMetadataField.getField();
			if (!field.startsWith("/")) {
				field = "/" + field;
			}
			this.metadataFieldXpath = searchMetadataField.getAssetType() + field;
		}
		this.searchValue = searchValue;
		this.status = status;
	}

	public SearchCriteria(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMetadataFieldXpath() {
		return metadataFieldXpath;
	}

	public void setMetadataFieldXpath(String metadataFieldXpath) {
		this.metadataFieldXpath = metadataFieldXpath;
	}

	public IFieldTreeObject getSearchMetadataField() {
		return searchMetadataField;
	}

	public void setSearchMetadataField(IFieldTreeObject searchMetadataField) {
		this.searchMetadataField = searchMetadataField;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}
	

	public String getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
