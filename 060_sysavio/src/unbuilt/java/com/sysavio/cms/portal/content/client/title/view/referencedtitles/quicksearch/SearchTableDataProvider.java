package com.sysavio.cms.portal.content.client.title.view.referencedtitles.quicksearch;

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
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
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
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTableDataProvider implements DataProvider<Long, TitleRecord>
{
    private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();
    private String query = null;
    private int MAX_PAGE_SIZE = 100;
    private Column<?, TitleRecord> defaultSortColumn;
    private List<Column<?, TitleRecord>> sortableColumns = new ArrayList<Column<?, TitleRecord>>();
    private SortFeatureImpl<?, TitleRecord> sortFeature;

    List<UiColumn> UiColumns = new ArrayList<UiColumn>();

    // The name for the title ID column.
    public static final String TITLE_ID_COLUMN_NAME = "id";

    // The style to apply to the check box column.
    public static final String CHECKBOX_COLUMN_STYLE = "content-AssetContentTable-cell-body-checkbox";
    public static final String CHECKBOX_FIELD_STYLE = "content-AssetContent-checkbox";

    /** Filter list the user input for the quick search */
    private List<IUITitleFilterNode> filterNodeList = new ArrayList<IUITitleFilterNode>();


    /** The series title search service client async instance */
    private TitleSearchServiceAsync searchService = GWT
            .create(TitleSearchService.class);

    /** The offers title service client async instance */
    private IOffersTitleServiceAsync offersTitleService = GWT
            .create(IOffersTitleService.class);



    public void init(final AsyncCallback<Void> callback) {

        this.offersTitleService.getInPlaceSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<UiColumn> result)
            {
                // The server's column list is kept so that every later search asks for the same
                // columns.
                SearchTableDataProvider.this.UiColumns = result;

                // Called once the call to initialization returns.
                initializeColumns(result);
                // Success is reported only after the columns are built, so callers can read
                // getColumns once init completes.
                callback.onSuccess(null);

            }
        });
    }


    private void initializeColumns(List<UiColumn> searchResultsColumns)
    {

        // Columns are appended to the existing list. Calling init again adds a second title ID
        // column and another set of result columns.
        columns.add(prepareTitleIdColumn());

        // Loop through the search result columns.
        for (UiColumn uiColumn : searchResultsColumns)
        {
            SearchResultTableColumn column = new SearchResultTableColumn(uiColumn, null);
            // Apply the column cell style.
            column.setCellStyle(column.getColumnCellStyle());

            columns.add(column);
        }

        // All displayed columns are sortable.
        sortableColumns = columns;

    }




    private Column<String, TitleRecord> prepareTitleIdColumn()
    {
        ColumnBase<String,
        TitleRecord> column = null;

        String displayName = "Title ID";
        // Construct the title ID column.
        column = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME, displayName)
        {
            public View<String> getView(TitleRecord record)
            {
                return new TitleHyperLinkView(record.getTitle().getId());
            }
        };

        // Apply the column cell wrapping style.
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");

        // Set the title ID column as the default sort column.
        setDefaultSortColumn(column);

        return column;
    }

    public int getMaxPageSize()
    {
        return MAX_PAGE_SIZE;
    }

    public void setDisplayColumns(List<Column<?, TitleRecord>> columns)
    {
        this.columns = columns;
    }

    public void initialize(final AsyncCallback<Void> callback)
    {
        // Nothing to do, always initialized.
        callback.onSuccess(null);
    }

    @Override
    public List<Column<?, TitleRecord>> getColumns()
    {
        return columns;
    }

    protected UITitleFilter quickSearchStandFilter(UITitleFilterQuickSearchListNode quickFilter)
    {
        // Searches start out sorted by id in descending order. getRecords then replaces the sort
        // name and order.
        UITitleFilter titleFilter = new UITitleFilter(quickFilter, "id", "PMM_TITLE", //$NON-NLS-1$ //$NON-NLS-2$
                UISortOrder.DESCENDING, UIFieldType.PMM_TITLE, UiCriteriaMode.EPISODE);
        return titleFilter;
    }

    protected List<UiColumn> getUIColumns()
    {
        return this.UiColumns;
    }

    /**
     * Retrieves records matching the current query, sorted by the sort feature's column.
     *
     * @param callback receives the matching records
     */
    @Override
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback)
    {

        if(getQuery() != null && !getQuery().trim().isEmpty()){

            // Create a quick-search filter and add the query text to the search.
            UITitleFilterQuickSearchListNode quickSearch= new UITitleFilterQuickSearchListNode(
                    processInput(getQuery()));

            quickSearch.setList(getFilterNodeList());

            // Create the UI filter from the parent node.
            UITitleFilter titleFilter = quickSearchStandFilter(quickSearch);
            // Check name-value pair that is used to store active column.
            if(TableColumnNameHelper.isMetdataField(sortFeature.getSortColumnName()))
            {
                //configure section etc.
                titleFilter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
                //configure title column sort
                String columnName = TableColumnNameHelper.getColumnName(sortFeature.getSortColumnName());
                // For metadata fields, the stored sort name holds both a section and a column. The
                // section is upper-cased before it is sent.
                titleFilter.getSortInfo().setSortColumnName(columnName);
                String colSection = TableColumnNameHelper.getSectionName(sortFeature.getSortColumnName()).toUpperCase();
                titleFilter.getSortInfo().setSortColumnSection(colSection);
            }
            else
            {
                //configure section etc.
                titleFilter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
                // Set the sort options.
                titleFilter.getSortInfo().setSortColumnName(sortFeature.getSortColumnName());
            }
            // Any sort order other than ascending is sent as DESCENDING.
            UISortOrder order = UISortOrder.DESCENDING;
            if(sortFeature.isAscending()){
                order = UISortOrder.ASCENDING;
            }

            titleFilter.getSortInfo().setSortOrder(order);
            // Set the page info based on the paging configuration.
            titleFilter.setPageInfo(new UiPageInfo(0, MAX_PAGE_SIZE));

            // No total count is requested with the search results.
            titleFilter.setIncludeCount(false);

            searchService.getTitles(titleFilter,getUIColumns(), new NeptuneAsyncCallback<UISearchResult>() {
                public void onNeptuneFailure(Throwable caught){
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UISearchResult result){
                    List<TitleRecord> records = new ArrayList<TitleRecord>();
                    // A null title list is treated the same as no matches, so the callback is
                    // always called.
                    if(result.getTitles() == null) {
                        // No titles: report an empty result so the caller is not left waiting.
                        callback.onSuccess(records);
                        return;
                    }

                    for(UISearchResultRec t : result.getTitles()){
                        records.add(new TitleRecord(t));
                    }

                    callback.onSuccess(records);
                }

            });
        }else{
            // An empty or null query sends no search. The caller gets an empty list at once, and
            // the shared record-count label is cleared.
            callback.onSuccess(new ArrayList<TitleRecord>());
            SearchPopup.numRecordsLabel.setText("");
        }

    }

    /**
     *
     * Process String input like "Superman Spiderman" into +"Superman"+Spiderman*. This is so indexer can do wildcard searches
     * on the last word but only have the exact matches for the preceding words
     *
     * @param text the user input
     * @return the processed query, or null if the input is blank
     */
    public String processInput(String text) {
        // Example: "Superman Spiderman" becomes +"Superman"+Spiderman*, and a single word "bat"
        // becomes +bat*. Input is trimmed first, and split uses \s+, so runs of spaces never
        // produce empty tokens.
        text = text.trim();

        if (text.isEmpty()) {
            // A blank or whitespace-only input gives null, not an empty string.
            return null; // No input to process
        }

        StringBuilder builder = new StringBuilder();
        String[] tokens = text.split("\\s+"); // Split by one or more whitespace characters

        for (int i = 0; i < tokens.length; i++) {
            if (i != tokens.length - 1) { // Not the last word
                builder.append("+\"").append(tokens[i]).append("\"");
            } else { // Last word
                builder.append("+").append(tokens[i]).append("*");
            }
        }

        return builder.toString();
    }



    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }


    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback)
    {
        // Lookup by key is not supported, so getRecordForKey on a table using this provider throws
        // instead of calling back.
        throw new UnsupportedOperationException();
    }

    public boolean isRecordCountEnabled()
    {
        return true;
    }


    /**
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isCheckboxEnabled()
    {
        return true;
    }

    /**
     * A hyper link view of the title id
     *
     */
    private class TitleHyperLinkView implements View<String>
    {
        long titleId;

        public TitleHyperLinkView(long titleId)
        {
            this.titleId = titleId;
        }

        public Widget getWidget(){
            Hyperlink hyperlink = null;
            Map<String, String> anchorTokens = new HashMap<String, String>();

            anchorTokens.put("Id", String.valueOf(this.titleId));
            // The return anchor is taken from the history token current when the widget is built,
            // not when the link is clicked.
            anchorTokens.put("returnAnchor", History.getToken());

            // Prefix the anchor with the tab name.
            String token = "Content.Search." + new AnchorTokenizer().buildAnchor(anchorTokens);

            // Each call to getWidget creates a new Hyperlink, and the link text is the title ID.
            hyperlink = new Hyperlink(String.valueOf(this.titleId), token);

            return hyperlink;
        }

        public String getStyleName(){
            return "table-data-link";
        }

        public void release()
        {
            //Do nothing...
        }

    }



    /**
     @return the filterNodeList
     */
    public List<IUITitleFilterNode> getFilterNodeList()
    {
        return this.filterNodeList;
    }


    /**
     @param list the filterNodeList to set
     */
    public void setFilterNodeList(List<IUITitleFilterNode> list)
    {
        this.filterNodeList = list;
    }

    private void setDefaultSortColumn(ColumnBase<String,
            TitleRecord> column)
            {
        this.defaultSortColumn = column;
            }

    public Column<?, TitleRecord> getDefaultSortColumn()
    {
        return defaultSortColumn;
    }

    public List<Column<?, TitleRecord>> getSortableColumns()
    {
        return sortableColumns;
    }

    public void setSortFeature(SortFeatureImpl<?, TitleRecord> sortFeature)
    {
        this.sortFeature = sortFeature;
    }


}
