package com.sysavio.cms.portal.ui.widget.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public abstract class BaseDataProvider implements IDataProvider
{
	private View view;
	private int pageSize;
	private int currentPageNum;
	
	/**
	 * These initializers call abstract methods while this constructor is still running, before
	 * subclass fields are set, so implementations must not depend on their own instance state.
	 */
	private String sortColName = getDefaultSortColumnName();
	private SortOrder sortOrder = getDefaultSortOrder();
	
	private int totalCount;
	private List<Row<ColumnData>> currentPage;
	
	// ----------------------------------------------------------------------------
	// IDataProvider Implementation
	// ----------------------------------------------------------------------------
	
	/**
	 * Sets the total count of the records in the table.
	 * It is invoked with the total count of each page fetched by
	 * {@link #getRecords(int, int, String, SortOrder, AsyncCallback)}.
	 * 
	 * @param totalCount Total count of the records
	 */
	protected void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	@Override
	public int getTotalCount()
	{
		return totalCount;
	}

	@Override
	public void registerView(View view)
	{
		this.view = view;
	}
	
	/**
	 * Fetch the records of the current page from the data source and update the view
	 */
	private void fetchAndUpdateView()
	{
		// Without a registered view nothing is fetched. Paging calls made before registerView only
		// change the stored state.
		if(view == null)
			return;
		
		// Indices are 1-based and inclusive. Page 3 of size 10 asks for 21..30, and the end is
		// clamped to the last known total, for example 25 gives 21..25.
		getRecords(getCurrentPageBeginningIndex(),
					getCurrentPageEndingIndex(),
					getSortColumn(),
					getSortOrder(),
				new AsyncCallback<Page>()
				{
					public void onFailure(Throwable caught)
					{
						Window.alert("Failure in fetching records. Reason: " + caught.getMessage());
						// On failure the previous page and total stay in place, and the view is
						// still refreshed.
						view.update();
					}
		
					@Override
					public void onSuccess(Page result)
					{
						// Records and total must both be stored before view.update(), which reads
						// them back through the getters.
						currentPage = result.getRecords();
						setTotalCount(result.getTotalCount());
						view.update();
					}
				});
	}
	
	@Override
	public int getPageSize()
	{
		return pageSize;
	}
	
	@Override
	public void setPageSize(int pageSize)
	{
		// An unchanged size neither resets the page nor triggers a fetch.
		if(pageSize == this.pageSize)
		{
			// No change has occurred.
			return;
		}
		
		this.pageSize = pageSize;
		
		// change of page size is always accompanied by moving to the first page.
		currentPageNum = 1;
		fetchAndUpdateView();
	}

	@Override
	public List<Row<ColumnData>> getCurrentPage()
	{
		return currentPage;
	}
	
	private int getCurrentPageBeginningIndex()
	{
		return ( (currentPageNum -1) * pageSize) +1;
	}
	
	private int getCurrentPageEndingIndex()
	{
		int endIndex = getCurrentPageBeginningIndex() + pageSize -1;
		if(getTotalCount() > 0 && endIndex > getTotalCount())
			endIndex = getTotalCount();
		return endIndex;
	}

	@Override
	public int getNumPages()
	{
		// Float division rounds a partial last page up: 25 records at size 10 gives 2.5, which
		// becomes 3. A total of 0 gives 0 pages.
		return (int)Math.ceil(((float)getTotalCount()/pageSize));
	}

	@Override
	public boolean hasPage(int pageNum)
	{
		// With 0 pages no page number passes, so gotoPage always throws.
		if(1 <= pageNum && pageNum <= getNumPages())
			return true;
		else
			return false;
	}

	@Override
	public void gotoPage(int pageNumber) throws PageUnavailableException
	{
		if(!hasPage(pageNumber))
			throw new PageUnavailableException(pageNumber);
		
		currentPageNum = pageNumber;
		fetchAndUpdateView();
	}

	@Override
	public int getCurrentPageNumber()
	{
		return currentPageNum;
	}

	@Override
	public boolean hasNextPage()
	{
		return hasPage(currentPageNum + 1);
	}

	@Override
	public void gotoNextPage()
	{
		// No bounds check here; the caller must check hasNextPage first.
		currentPageNum++;
		fetchAndUpdateView();
	}

	@Override
	public boolean hasPrevPage()
	{
		if(currentPageNum > 1)
			return true;
		else
			return false;
	}
	
	@Override
	public void gotoPrevPage()
	{
		// No bounds check here; the caller must check hasPrevPage first.
		currentPageNum--;
		fetchAndUpdateView();
	}

	@Override
	public void gotoFirstPage()
	{
		currentPageNum = 1;
		fetchAndUpdateView();
	}

	@Override
	public void gotoLastPage()
	{
		currentPageNum = Math.max(1, getNumPages());
		fetchAndUpdateView();
	}

	@Override
	public void sort(String colName)
	{
		// colName must not be null. sortColName may be, since it comes from the default.
		if(colName.equals(sortColName))
		{
			// click on the same column. sort order is toggled.
			reverseSortOrder();
		}
		else
		{
			// click on a different column. sort order is reset.
			sortColName = colName;
			// A new column always starts ascending, whatever getDefaultSortOrder returns.
			sortOrder = SortOrder.ASCENDING;
		}
		
		// The result of sorting is always presented in First Page
		gotoFirstPage();
	}
	
	private void reverseSortOrder()
	{
		// Any value other than ASCENDING, null included, becomes ASCENDING.
		if(sortOrder == SortOrder.ASCENDING)
			sortOrder = SortOrder.DESCENDING;
		else
			sortOrder = SortOrder.ASCENDING;
	}

	@Override
	public String getSortColumn()
	{
		return sortColName;
	}
	
	@Override
	public SortOrder getSortOrder()
	{
		return sortOrder;
	}

	@Override
	public void delete(List<String> rowIds)
	{
		// On success the current page is fetched again, which also refreshes the total count after
		// the deletion.
		deleteRecords(rowIds, new AsyncCallback<Void>()
		{
			public void onFailure(Throwable caught)
			{
				Window.alert("Delete operation failed. Reason: " + caught.getMessage());
				view.update();
			}

			@Override
			public void onSuccess(Void result)
			{
				fetchAndUpdateView();
			}
		});
	}

	// -------------------------------------------------------------------------------------
	// Abstract methods that must be implemented by the sub classes.
	// -------------------------------------------------------------------------------------
	/**
	 * <i><b>Must be implemented by the sub class</b></i>
	 * <p>
	 * Returns the Header row of the table 
	 */
	@Override
	public abstract Row<ColumnHeader> getHeader();
	
	/**
	 * <i><b>Must be implemented by the sub class</b></i>
	 * <p>
	 * Returns the default sort order for the sortable columns
	 */
	protected abstract SortOrder getDefaultSortOrder();
	
	/**
	 * <i><b>Must be implemented by the sub class</b></i>
	 * <p>
	 * Returns the default sort column name
	 */
	protected abstract String getDefaultSortColumnName();
	
	/**
	 * <i><b>Must be implemented by the sub class</b></i>
	 * This method is responsible to fetch data records from the data source.
	 * The callback receives a {@link Page} holding the records and the total count.
	 * 
	 * @param beginIndex
	 * @param endIndex
	 * @param colName
	 * @param sortOrder
	 * @param callback
	 */
	protected abstract void getRecords(int beginIndex, int endIndex, String colName, SortOrder sortOrder, AsyncCallback<Page> callback);
	
	/**
	 * <i><b>Must be implemented by the sub class</b></i>
	 * <p>
	 * Deletes the records identified by the input rowIds
	 * 
	 * @param rowIds
	 * @param callback
	 */
	protected abstract void deleteRecords(List<String> rowIds, AsyncCallback<Void> callback);
}
