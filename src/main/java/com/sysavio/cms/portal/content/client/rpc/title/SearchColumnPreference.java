/*
 * Holds a saved column layout for a title search: the chosen display columns in order, the column
 * to sort by, and the sort order as an int. sortColumn is null and sortOrder is 0 until they are
 * set.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class SearchColumnPreference implements IsSerializable {

	/**
	 * Starts as an empty list. The three-argument constructor and the setter store the caller's
	 * list itself, so changes on either side are shared, and a null list is accepted.
	 */
	private List<SearchPreferenceDisplayColumn> selectedColumns = new ArrayList<SearchPreferenceDisplayColumn>();
	private SearchPreferenceDisplayColumn sortColumn;
	private int sortOrder;

	public SearchColumnPreference() {
	}

	public SearchColumnPreference(List<SearchPreferenceDisplayColumn> selectedColumns, SearchPreferenceDisplayColumn sortColumn, int sortOrder) {
		this.selectedColumns = selectedColumns;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public List<SearchPreferenceDisplayColumn> getSelectedColumns() {
		return selectedColumns;
	}

	public void setSelectedColumns(List<SearchPreferenceDisplayColumn> selectedColumns) {
		this.selectedColumns = selectedColumns;
	}

	public SearchPreferenceDisplayColumn getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(SearchPreferenceDisplayColumn sortColumn) {
		this.sortColumn = sortColumn;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
