package com.sysavio.metadatamanager.search;

import com.sysavio.workflow.util.SortingOrder;

/**
 * How assets are sorted: by the field (TTV xpath) sortItemName, read through the asset property
 * property when one is given, in the given order.
 */
public class SortInfo {

	private SortingOrder order;
	private String property;
	private String sortItemName;

	public SortingOrder getOrder() {
		return order;
	}

	public void setOrder(SortingOrder order) {
		this.order = order;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getSortItemName() {
		return sortItemName;
	}

	public void setSortItemName(String sortItemName) {
		this.sortItemName = sortItemName;
	}
}
