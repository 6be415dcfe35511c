/*
 * Supplies title records to a quick-search table. init asks the offers service for the in-place
 * search columns, keeps them, and builds the table's columns: a title ID hyperlink column followed
 * by one column per service column. getRecords turns the caller-set key string into a quick-search
 * query, adds the caller-set filter nodes, and asks the search service for one page of titles with
 * the columns kept by init. Until init succeeds, that column list is empty. Callers set the key
 * string and filter nodes before each getRecords call.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultTableColumn;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleServiceAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearchListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTableDataProvider implements DataProvider<Long, TitleRecord> 
{
	/** the list of columns that it will display  */
	private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();
	/**
	 * Null, empty or blank makes getRecords answer with an empty list and send no request.
	 */
	private String keyString = null;
	/**
	 * Serves both as the reported maximum page size and as the size of the single page that
	 * getRecords requests.
	 */
	private int MAX_PAGE_SIZE = 100;
	/**
	 * Starts empty and is replaced by the list from init; getRecords sends it to the search
	 * service with each request.
	 */
	List<UiColumn> UiColumns = new ArrayList<UiColumn>();

	//Title Column Name
	public static final String TITLE_ID_COLUMN_NAME = "titleId";
	public static final String CHECKBOX_COLUMN_STYLE = "content-AssetContentTable-cell-body-checkbox";
	public static final String CHECKBOX_FIELD_STYLE = "content-AssetContent-checkbox";
	private List<IUITitleFilterNode> filterNodeList = new ArrayList<IUITitleFilterNode>();
	
	
	//RPC layer for searching and getting the titles
	private  TitleSearchServiceAsync searchService = (TitleSearchServiceAsync) GWT.create(TitleSearchService.class);
	private IOffersTitleServiceAsync offersTitleService = (IOffersTitleServiceAsync) GWT.create(IOffersTitleService.class);

	/**
	 * Fetches the search columns; the callback hears success only after initializeColumns has run,
	 * and service failures go straight to callback.onFailure.
	 */
	public void init(final AsyncCallback<Void> callback)
	{
		offersTitleService.getInPlaceSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>()
				{	
					public void onNeptuneFailure(Throwable caught)
					{
						callback.onFailure(caught);
					}

					@Override
					public void onNeptuneSuccess(List<UiColumn> result)
					{
						UiColumns = result;
						initializeColumns(result);
						callback.onSuccess(null);
					}
				});
	}

	
	private void initializeColumns(List<UiColumn> searchResultsColumns) 
	{	
		// The title ID column always comes first, ahead of the service columns, which keep the
		// order the service returned.
		columns.add(prepareTitleIdColumn()); 
		
		for(UiColumn uiColumn : searchResultsColumns)
		{
			SearchResultTableColumn column = new SearchResultTableColumn(uiColumn, null); 
			// Each column's cell style is taken from the column itself rather than set to a shared
			// style.
			column.setCellStyle(column.getColumnCellStyle()); 
			columns.add(column); 
		}
	}
	
	
	
	private Column<String, TitleRecord> prepareTitleIdColumn() 
	{
		ColumnBase<String, TitleRecord> column = null;
		String displayName = "Title ID";
		column = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME, displayName) 
		{
			public View<String> getView(TitleRecord record)
			{
				// The cell shows the record's title ID as a hyperlink built by TitleHyperLinkView.
				return new TitleHyperLinkView(record.getTitle().getId());
			}
		};
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");

		return column;
	}

	
	
	public int getMaxPageSize() 
	{
		return MAX_PAGE_SIZE;
	}

	//method used to set the columns visible in the table
	public void setDisplayColumns(List<Column<?, TitleRecord>> columns)
	{
		// Replaces the whole list, including any columns that init built.
		this.columns = columns;
	}

	/**
	 * Succeeds at once with no remote call; the columns are loaded only by init.
	 */
	public void initialize(AsyncCallback<Void> callback) 
	{
		callback.onSuccess(null);
	}

	public List<Column<?, TitleRecord>> getColumns()
	{
		return columns;
	}
	
	
	
	
	/**
	 *ListCriteria for Quick Search Requestions
	 */
	protected UITitleFilter quickSearchStandFilter(UITitleFilterQuickSearchListNode quickFilter)
	{
		UITitleFilter filter = null;
			// Results are sorted by "id" in descending order.
			filter =  new UITitleFilter(quickFilter, "id", "PMM_TITLE", UISortOrder.DESCENDING, UIFieldType.PMM_TITLE,UiCriteriaMode.EPISODE);
		return filter;
	}

	protected List<UiColumn> getUIColumns()
	{
	   return UiColumns;
	}
	

	/**
	 * Searches the titles matching the key string, or returns an empty list if there is no key string
	 */
	public void getRecords(final AsyncCallback<List<TitleRecord>> callback) 
	{
		// A null, empty or blank key sends no request and answers at once with an empty list.
		if( getKeyString() != null && !getKeyString().trim().isEmpty())
		{	
			// The key is non-blank on this branch, so processInput never returns null here.
			UITitleFilterQuickSearchListNode quickSearch = new UITitleFilterQuickSearchListNode(processInput(getKeyString()));
			// The caller's filter node list is attached to the quick-search node.
			quickSearch.setList(getFilterNodeList());	
			
			UITitleFilter titleFilter = quickSearchStandFilter(quickSearch);
			// Offset 0 and size MAX_PAGE_SIZE, so only the first 100 matches are requested.
			titleFilter.setPageInfo(new UiPageInfo(0, MAX_PAGE_SIZE));
			// No total count is requested with the search.
			titleFilter.setIncludeCount(false);
					
			searchService.getTitles(titleFilter, getUIColumns(), 
					new NeptuneAsyncCallback<UISearchResult>()
			{
				public void onNeptuneFailure(Throwable caught)
				{
					callback.onFailure(caught);
				}

				@Override
				public void onNeptuneSuccess(UISearchResult result)
				{
					
					List<TitleRecord> records = new ArrayList<TitleRecord>();
					
					if(result.getTitles() == null)
					{
						return;
					}
					
					// One TitleRecord is built per search result, in the order the service
					// returned them.
					for(UISearchResultRec t : result.getTitles())
					{
						records.add(new TitleRecord(t));
					}

					callback.onSuccess(records);
				}

			});
		}
		else
		{
			callback.onSuccess(new ArrayList<TitleRecord>());
		}	
	}

	/**
	 * Processes the direct user input to update the typeahead
	 * @param text - the original text input by user
	 * @return The String with all tokens quoted except the last, if 
	 *             there is only one token, just return the token
	 *         Null if the text is empty
	 */
	public String processInput(String text)
	{
		// Example: "star wars ep" splits into star, wars and ep; the leading tokens are quoted and
		// the last gets a wildcard, giving +"star"+"wars"+ep*. A single token "star" gives +star*.
		text = text.trim(); //remove leading and trailing whitespace
		if(text.isEmpty())
		{
			return null; 
		}
		
		StringBuilder builder = new StringBuilder();
		// Splits on each single whitespace character, so runs of spaces inside the text produce
		// empty tokens, which are quoted like any other.
		String[] tokens = text.split("\\s");
		for(int i = 0; i < tokens.length; i++)
		{
			if (i != tokens.length -1)
			{
				builder.append("+\"");
				builder.append(tokens[i]);
				builder.append("\"");
			}
			else
			{
				builder.append("+");
				builder.append(tokens[i]);
				builder.append("*");
			}
		}
		return builder.toString();
	}
	
	
	
	public String getKeyString()
	{
		return keyString;
	}

	public void setKeyString(String keyString)
	{
		this.keyString = keyString;
	}

	public void getRecord(Long key, AsyncCallback<TitleRecord> callback)
	{
		// Any request for a record by key throws, including one passed on from a table's key
		// lookup.
		throw new UnsupportedOperationException();
	}
	
	public boolean isRecordCountEnabled()
	{
		return true;
	}

	public boolean isCheckboxEnabled()
	{
		return true;
	}
	
	
	//view object to show on the table title ID
	private class TitleHyperLinkView implements View<String>
	{
		long titleId;
		/**
		 * constructor for the view showing the Title Id in a hyperlink format
		 * @param titleId
		 */
		public TitleHyperLinkView(long titleId) 
		{		
			this.titleId = titleId;
		}

		@Override
		public Widget getWidget() 
		{
		
			// build the anchor tokens
			Map<String, String> anchorTokens = new HashMap<String, String>();
			anchorTokens.put("Id", String.valueOf(titleId));
			// Stores the current history token under returnAnchor beside the title ID.
			anchorTokens.put("returnAnchor", History.getToken());

			final StringBuilder sb = new StringBuilder();
			sb.append("Content.Search");
			sb.append(".");
			// The full token is "Content.Search." followed by the tokenizer's encoding of both
			// anchor tokens.
			sb.append(new AnchorTokenizer().buildAnchor(anchorTokens));

			String token = sb.toString();
			// The link text is the title ID; clicking it sets the built token as the browser
			// history token.
			return new Hyperlink(String.valueOf(titleId), token);
			
		}

		@Override
		public String getStyleName() 
		{
			return "table-data-link";
		}

		public void release() 
		{	
		}
	}

	public List<IUITitleFilterNode> getFilterNodeList() 
	{
		return filterNodeList;
	}


	/**
	 * Stored by reference, so later changes to the list show up in the next getRecords query.
	 */
	public void setFilterNodeList(List<IUITitleFilterNode> list)
	{
		filterNodeList = list;
	}


}
