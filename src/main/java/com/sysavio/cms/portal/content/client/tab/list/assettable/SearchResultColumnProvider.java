/*
 * Loads the column definitions for the title search results from the specification service, by
 * table name, and returns them through callbacks. getDisplayColumns passes on the fixed
 * search-results table unchanged. getSearchColumns picks the table from the criteria mode and
 * builds the sort list from the sortable columns. In SITE mode it also adds a site-name column and
 * turns the status and status-update-time columns into site columns, then returns everything with
 * the table's default sort column. getSortColumns and getQuickInfoFields return new empty lists.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns display columns for the result table and the detail pane on the title search results page. 
 * This class provides a default implementation that can be overridden by other providers. 
 */
public class SearchResultColumnProvider
{
   private I18nContentConstants contentConstants = new I18nContentConstants("content");
	
	private static final String SITE_NAME_COLUMN = "distributionSiteId";
	private static final String SEARCH_RESULTS_DISPLAY_COL_TABLE = "SearchResultsColumns";
	private static final String SERIES_SEARCH_RESULTS_DISPLAY_COL_TABLE = "SeriesSearchResultsColumns";
	private static final String TARGETED_TITLES_DISPLAY_COL_TABLE = "targetedTitlesColumns";
	
	/**
	 * Holds the result of getSearchColumns; the default sort name stays an empty string until it
	 * is set.
	 */
	public class SearchColumns
	{
		List<UiColumn> displayColumns = new ArrayList<UiColumn> ();
		List<UiColumn> sortColumns = new ArrayList<UiColumn> ();
		public List<UiColumn> getDisplayColumns()
		{
			return displayColumns;
		}
		public void setDisplayColumns(List<UiColumn> displayColumns)
		{
			this.displayColumns = displayColumns;
		}
		public List<UiColumn> getSortColumns()
		{
			return sortColumns;
		}
		public void setSortColumns(List<UiColumn> sortColumns)
		{
			this.sortColumns = sortColumns;
		}
		public String getDefaultInternalSortColumnName()
		{
			return defaultInternalSortColumnName;
		}
		public void setDefaultInternalSortColumnName(
				String defaultInternalSortColumnName)
		{
			this.defaultInternalSortColumnName = defaultInternalSortColumnName;
		}
		String defaultInternalSortColumnName = "";
	}
	
	private UiCriteriaMode criteriaMode;
	
	public SearchResultColumnProvider(UiCriteriaMode criteriaMode)
	{
		this.criteriaMode = criteriaMode;
	}
	
	public void getDisplayColumns(final AsyncCallback<UiTable> callback)
    {
      // Ignores the criteria mode and always asks for the episode search-results table.
      SpecificationServiceAsync specService = GWT.create(SpecificationService.class);
      specService.getTable(SEARCH_RESULTS_DISPLAY_COL_TABLE, new NeptuneAsyncCallback<UiTable>()
          {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
              callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiTable result)
            {
              callback.onSuccess(result);
            }
          });
    }
	
	public List<UiColumn> getSortColumns()
	{
	  return new ArrayList<UiColumn>();
	}

	public List<UiColumn> getQuickInfoFields()
	{
		return new ArrayList<UiColumn> ();
	}
	
	public void getSearchColumns(final AsyncCallback<SearchColumns> callback)
	{
		// The service call is asynchronous, so all shaping of the columns happens in the callback
		// below, and failures are passed to the caller unchanged.
		String tableName = getTableName();
		
		SpecificationServiceAsync specService = GWT.create(SpecificationService.class);
		specService.getTable(tableName, new NeptuneAsyncCallback<UiTable>() 
		{
			@Override
			public void onNeptuneFailure(Throwable caught)
			{
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(UiTable table)
			{
				SearchColumns cols = new SearchColumns();
				List<UiColumn> displayColumns = table.getColumns();
				// The sort list holds only the columns flagged sortable, taken from the same
				// table. An empty result gets the SITE column as its only entry.
				List<UiColumn> sortColumns = getSortCols(table);
				
				//site title page: modify the columns for distributionSiteId
				if(UiCriteriaMode.SITE.equals(criteriaMode))
				{
					enhanceSiteTitleColumn(displayColumns, sortColumns);
				}
				
				cols.setDisplayColumns(displayColumns);
				cols.setSortColumns(sortColumns);
				cols.setDefaultInternalSortColumnName(table.getDefaultSortColumnName());
				callback.onSuccess(cols);
			}
		});
	}
	
	private String getTableName()
	{
		String tableName;
		// EPISODE maps to the search-results table and SERIES to the series table. Every other
		// mode, including SITE and a null mode, uses the targeted-titles table.
		if (UiCriteriaMode.EPISODE.equals(criteriaMode))
		{
			tableName = SEARCH_RESULTS_DISPLAY_COL_TABLE;
		}
		else if (UiCriteriaMode.SERIES.equals(criteriaMode))
		{
			tableName = SERIES_SEARCH_RESULTS_DISPLAY_COL_TABLE;
		}
		else
		{
			tableName = TARGETED_TITLES_DISPLAY_COL_TABLE;
		}
		return tableName;
	}
	
	private List<UiColumn> getSortCols(UiTable table)
    {
        List<UiColumn> sortCols = new ArrayList<UiColumn>();
       
       for(UiColumn c: table.getColumns())
        {
            // Columns keep the order they have in the table; those not flagged sortable are left
            // out.
            if(c.isSortable())
            {
                sortCols.add(c);
            }
        }
       return sortCols;
    }


	
	/**
	 * Add distributionSite as a separate display column
	 * @param displayColumns
	 * @param sortColumns
	 */
	private void enhanceSiteTitleColumn(List<UiColumn> displayColumns, List<UiColumn> sortColumns)
	{
      // A new column is made for each call, with field type SITE and data type STRING. The same
      // object is added to both the display list and the sort list.
      UiColumn siteNameColumn = new UiColumn(SITE_NAME_COLUMN, contentConstants.siteName(),
          true, null, UIFieldType.SITE, false, UiColumn.DataType.STRING, true, false);
		
		// Inserted as the second column, or as the only column when a list is empty.
		displayColumns.add(Math.min(1, displayColumns.size()), siteNameColumn);
		sortColumns.add(Math.min(1, sortColumns.size()), siteNameColumn);
		
		//update site distribution status and time to SITE
		for(UiColumn uiColumn : displayColumns)
		{
			// Names are matched without regard to case; the added distributionSiteId column
			// matches neither branch and is left as built.
			if("status".equalsIgnoreCase(uiColumn.getName()))
			{
				uiColumn.setDisplayName(contentConstants.siteDistStatus());
				//convert it to site dist status
				uiColumn.setFieldType(UIFieldType.SITE);
			} 
			else if("statusUpdateTime".equalsIgnoreCase(uiColumn.getName()))
			{	
			   uiColumn.setDisplayName(contentConstants.siteDistUpdateTime());
				//convert it to site dist update time
				uiColumn.setFieldType(UIFieldType.SITE);
				// The update-time column also becomes a DATE column, which
				// SearchResultTableColumn.getColumnCellStyle maps to the date cell style.
				uiColumn.setDataType(UiColumn.DataType.DATE);
			}
		}

		// The same changes are applied to the sort list so that the sort choices show the site
		// labels and field type.
		for(UiColumn uiColumn : sortColumns)
        {
            if("status".equalsIgnoreCase(uiColumn.getName()))
            {
                uiColumn.setDisplayName(contentConstants.siteDistStatus());
                //convert it to site dist status
                uiColumn.setFieldType(UIFieldType.SITE);
            } 
            else if("statusUpdateTime".equalsIgnoreCase(uiColumn.getName()))
            {   
                uiColumn.setDisplayName(contentConstants.siteDistUpdateTime());
                //convert it to site dist update time
                uiColumn.setFieldType(UIFieldType.SITE);
                uiColumn.setDataType(UiColumn.DataType.DATE);
            }
        }
	}
	
}
