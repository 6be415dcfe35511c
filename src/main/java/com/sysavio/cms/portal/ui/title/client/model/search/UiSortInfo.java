package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * How title search results are sorted: the column (its name and section), its field type and the
 * order. Empty while no column is set.
 */
public class UiSortInfo implements IsSerializable {

	private String sortColumnName;
	private String sortColumnSection;
	private UISortOrder sortOrder;
	private UIFieldType sortFieldType;

	public String getSortColumnName() {
		return sortColumnName;
	}

	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	public String getSortColumnSection() {
		return sortColumnSection;
	}

	public void setSortColumnSection(String sortColumnSection) {
		this.sortColumnSection = sortColumnSection;
	}

	public UISortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(UISortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public UIFieldType getSortFieldType() {
		return sortFieldType;
	}

	public void setSortFieldType(UIFieldType sortFieldType) {
		this.sortFieldType = sortFieldType;
	}

	/**
	 * True while no sort column is set.
	 */
	public boolean isEmpty() {
		return sortColumnName == null || sortColumnName.length() == 0;
	}
}
