package com.sysavio.cms.portal.ui.widget.client;

import java.util.List;

/**
 * The source of the pages of rows that the table shows, with its paging and sorting state.
 */
public interface IDataProvider
{
	void registerView(View view);

	Row<ColumnHeader> getHeader();

	List<Row<ColumnData>> getCurrentPage();

	int getTotalCount();

	int getPageSize();

	void setPageSize(int pageSize);

	int getNumPages();

	boolean hasPage(int pageNum);

	void gotoPage(int pageNumber) throws PageUnavailableException;

	int getCurrentPageNumber();

	boolean hasNextPage();

	void gotoNextPage();

	boolean hasPrevPage();

	void gotoPrevPage();

	void gotoFirstPage();

	void gotoLastPage();

	void sort(String colName);

	String getSortColumn();

	SortOrder getSortOrder();

	void delete(List<String> rowIds);
}
