package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultTableColumn;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main panel for Referenced Titles.
 * <p>
 * The panel uses an OrderableTable, which supports the row reordering that
 * is used in the Referenced Titles Tab.
 * 
 */
public class RefTitlesTable extends Composite {
    
    // the orderable table widget
    OrderableTable table;

    // main widget of this class
    private VerticalContainer mainPanel;
    
    // populated table records
    private List<TitleRecord> records;

    // Referenced titles panel.
    private RefTitlesPanel view;

    /**
     * Set once the table has been created.
     */
    private boolean initialized = false;

    // table view columns based on the selectable columns list 
    private List<Column<?, TitleRecord>> visibleColumns;

    // table data provider to supply the table view with table data
    private RefTitleTableDataProvider dataProvider;

    public static final String CELL_DELETE_COLUMN_STYLE = "content-AssetContentTable-cell-body-delete";
    public static final String DELETE_BUTTON_ENABLE_STYLE = "delete-button-enable";
    public static final String DELETE_BUTTON_DISABLE_STYLE = "delete-button-disable";
    public static final String TITLE_ID_COLUMN_NAME = "titleId";
    public static final String DELETE_COLUMN_NAME = "deleteButton";
    public static final String REF_TABLE_STYLE_NAME = "ref-OrderableTable";
    
    /**
     * Localized content constants.
     */
    private ContentConstants contentConstants = (ContentConstants) GWT.create(ContentConstants.class);

    /**
     * The constructor.
     */
    public RefTitlesTable(RefTitlesPanel view, RefTitleTableDataProvider dataProvider) {
        this.view = view;
        this.dataProvider = dataProvider;
        visibleColumns = new ArrayList<Column<?, TitleRecord>>();
        records = new ArrayList<TitleRecord>();
        initializeWidget();
    }

    /**
     * Initializes the OrderableTable widget and call the function to create the table.
     */
    private void initializeWidget() {
        mainPanel = new VerticalContainer();
        mainPanel.setStylePrimaryName(REF_TABLE_STYLE_NAME);
        mainPanel.add(createTable());
        initWidget(mainPanel);
    }

    /**
     * Initializes columns to be displayed and adds them to the visible columns list. The leftmost column is the title ID,
     * followed by the columns of the searchResultsColumns UiColumn list. The rightmost column is the delete button.
     * 
     * @param searchResultsColumns has the selectable columns
     */
    private void initializeColumns(List<UiColumn> searchResultsColumns) {

        // add first column
        visibleColumns.add(prepareTitleIdColumn());

        // add selectable columns
        for (UiColumn uiColumn : searchResultsColumns) {
            SearchResultTableColumn column = new SearchResultTableColumn(uiColumn, null);
            column.setCellStyle(column.getColumnCellStyle());
            visibleColumns.add(column);
        }

        // add delete button column
        visibleColumns.add(prepareDeleteColumn());
    }

    /**
     * Creates the OrderableTable table and registers a handler that keeps the title order in sync when rows are moved.
     * 
     * @return the table widget
     */
    protected OrderableTable createTable() {
        
        // construct the ordered table keyed by the title ID column
        table = new OrderableTable(TITLE_ID_COLUMN_NAME, true, false, 0);
        table.setWidth("100%");

        // prepare the columns for ordered table
        initializeColumns(dataProvider.getUIColumns());
        // Columns are registered in visibleColumns order: title ID first, then the selectable
        // columns, then the delete button. populateTable adds cells by the same getName() values.
        for (Column<?, TitleRecord> column : visibleColumns) {
            table.addColumn(column.getDisplayName(), column.getName());
        }

        // The toolkit's default table style is swapped for the referenced-titles style.
        table.removeStyleName("nwt-OrderableTable");
        table.addStyleName(REF_TABLE_STYLE_NAME);

        TableRowMoveHandler handler = new TableRowMoveHandler() {

            public void onBeforeRowMove(TableRowBeforeMoveEvent event) {
                // ignored
            }

            // The view change event is fired only when the table reports itself dirty. The root
            // asset's list is reordered on every move regardless.
            public void onRowMove(TableRowMoveEvent event) {
                // Notify the view that its content changed when the table is dirty.
                if (table.isDirty()) {
                    view.fireEvent(new ViewChangeEvent());
                }

                // Save the new list order in the root asset.
                int oldIndex = event.getOldRowIndex();
                int newIndex = event.getRowIndex();
                saveListOrder(oldIndex, newIndex);
            }
        };

        table.addMoveHandler(handler);
        // createTable runs from the constructor, so isInitialized is true once the constructor
        // returns.
        initialized = true;
        return table;
    }

    /**
     * Updates the referenced title IDs list of the root asset to reflect the new title IDs order.
     *
     * @param oldIndex representing the table row index of the item that was moved
     * @param newIndex representing the table row index where you want the item moved
     */
    private void saveListOrder(int oldIndex, int newIndex) {
        // table row indexes are one greater than the list indexes
        oldIndex--;
        // The same one-based shift applies to newIndex, which is the item's final position after
        // removal. Moving table row 1 to row 3 in [A, B, C] removes A at list index 0 and inserts
        // it at index 2, giving [B, C, A]. Because oldIndex is an int, remove(int) removes by
        // position, not by Long value.
        newIndex--;

        // Get the root asset information chain
        AssetTree.AssetInfo input = view.getRootAssetInfo();

        // Get the root asset (AssetGroup)
        UIGroupAsset rootAsset = (UIGroupAsset) input.getAsset();

        // Get the References Titles List
        List<Long> list = rootAsset.getReferencedTitleIds();

        // Save the item being moved
        Long oldIndexValue = list.get(oldIndex);

        // Remove the items old position in the list
        list.remove(oldIndex);

        // Insert the items new position in the list
        list.add(newIndex, oldIndexValue);

        // set the references list
        rootAsset.setReferencedTitleIds(list);
    }

    protected void clearRecords() {
        table.clear();
        records.clear();
    }

    /**
     * A null result is treated as an empty list. Row index i is the record's position in records,
     * which matches the one-less-than-table-row indexing that saveListOrder relies on.
     */
    protected void populateTable(OrderableTable table, List<TitleRecord> result) {
        // Both the table and records are emptied first, so row indexes restart at 0 on each
        // repopulation.
        clearRecords();
        if (result != null)
            records.addAll(result);
        for (int i = 0; i < records.size(); i++) {
            TitleRecord record = records.get(i);
            // A failure while building one record's cells alerts and moves on to the next record.
            // The cells are all built before any is added, so no cell of that record is added.
            try {
                // build the cells of the visible columns
                List<Widget> widgets = new ArrayList<Widget>();
                List<String> styleNames = new ArrayList<String>();
                for (Column<?, TitleRecord> title : visibleColumns) {
                    View<?> listView = title.getView(record);
                    String viewStyleName = listView.getStyleName();
                    if (viewStyleName == null) {
                        viewStyleName = "table-data-text";
                    }
                    Widget widget = listView.getWidget();
                    // setStyleName replaces every style the widget already had with the view's
                    // style, or the default one.
                    widget.setStyleName(viewStyleName);
                    widgets.add(widget);
                    styleNames.add(viewStyleName);
                }
                // populate visible columns
                for (int c = 0; c < visibleColumns.size(); c++) {
                    table.addItem(i, visibleColumns.get(c).getName(), widgets.get(c), styleNames.get(c));
                }
            } catch (Exception e) {
                String msg = "Error populating table: " + e.getMessage();
                Window.alert(msg);
            }

        }
    }

    /**
     * Navigates to the title's detail page, passing the current history token as returnAnchor so
     * that page can link back. The token is read when the click happens.
     */
    protected ClickHandler getDetailHandler(final long titleId) {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                Map<String, String> anchorTokens = new HashMap<String, String>();
                anchorTokens.put("Id", String.valueOf(titleId));
                anchorTokens.put("returnAnchor", History.getToken());
                String token = "Content.Search." + new AnchorTokenizer().buildAnchor(anchorTokens);
                History.newItem(token);
            }
        };
    }

    /**
     * Refresh the table view by calling the getRecords method with a custom callback from the NeptuneAsyncCallback and
     * invokes a populate table method.
     */
    public void refresh() {
        // Every path through the callback hides the busy indicator.
        view.showBusyIndicator();
        dataProvider.getRecords(new NeptuneAsyncCallback<List<TitleRecord>>() {

            public void onNeptuneFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());
                view.hideBusyIndicator();
                // On failure the table is emptied by populating it with an empty list, and the
                // total count is reset.
                populateTable(table, new ArrayList<TitleRecord>());
                view.resetTotalRecordCount();
            }

            @Override
            public void onNeptuneSuccess(List<TitleRecord> result) {
                // A null result counts as zero records. The count is set before the rows are
                // built.
                view.setTotalRecordCount(result != null ? result.size() : 0);
                populateTable(table, result);
                view.hideBusyIndicator();
            }
        });
    }

    /*
     * The title ID column is special, therefore the column is not created based on the contents of UiColumns list.
     */
    private Column<String, TitleRecord> prepareTitleIdColumn() {
        ColumnBase<String, TitleRecord> column = null;
        String displayName = "Title ID";
        column = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME, displayName) {
            @Override
            public View<String> getView(TitleRecord record) {
                return new TitleHyperLinkView(record.getTitle().getId());
            }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }

    /*
     * Custom view that includes a link to get the title's details.
     */
    private class TitleHyperLinkView implements View<String> {

        long titleId;

        public TitleHyperLinkView(long titleId) {
            this.titleId = titleId;
        }

        /*
         * Creates a hyperlink and preserves the anchor.
         */
        @Override
        public Widget getWidget() {
            Map<String, String> anchorTokens = new HashMap<String, String>();
            anchorTokens.put("Id", String.valueOf(titleId));
            anchorTokens.put("returnAnchor", History.getToken());
            // The token is built when the widget is created, so returnAnchor holds the history
            // token current at render time. getDetailHandler reads it at click time instead.
            String token = "Content.Search." + new AnchorTokenizer().buildAnchor(anchorTokens);
            // The link text is the numeric title ID, and clicking it adds token as a new history
            // item.
            Hyperlink hyperlink = new Hyperlink(String.valueOf(titleId), token);
            return hyperlink;
        }

        @Override
        public String getStyleName() {
            return "table-data-link";
        }

        public void release() {
        }
    }

    /*
     * The delete button column is special, therefore the column is not created based on the contents of UiColumns list.
     */
    private Column<Widget, TitleRecord> prepareDeleteColumn() {
        ColumnBase<Widget, TitleRecord> column = null;
        String displayName = "";
        column = new ColumnBase<Widget, TitleRecord>(null, displayName) {
            @Override
            public View<Widget> getView(TitleRecord record) {
                // The delete button is keyed by record.getKey(). The title ID column uses
                // record.getTitle().getId().
                return new DeleteButtonView(record.getKey());
            }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
        return column;
    }

    /*
     * Delete button view for the title record. If the root asset belongs to a site title, the delete button is disabled.
     */
    private class DeleteButtonView implements View<Widget> {

        Long titleId;

        public DeleteButtonView(Long titleId) {
            this.titleId = titleId;
        }

        @Override
        public Widget getWidget() {
            return buildDeleteButton(this.titleId);
        }

        @Override
        public String getStyleName() {
            return ("content-AssetContent-deleteButton");
        }

        public void release() {
        }
    }


    /*
     * Creates a delete(remove reference) button.
     * Links the given title ID to the click handler.
     */
    private Widget buildDeleteButton(final Long titleId) {
        boolean enabled = true;
        String styleName = DELETE_BUTTON_ENABLE_STYLE;
        ImageWidget deleteImage = new ImageWidget("cms_contentmgmt_ui/resources/images/remove_reference.png");
        deleteImage.setTitle(contentConstants.removeReferenceTitle());
        // Whether the button is enabled is decided when each button is built, from the root
        // asset's input at that moment.
        if (view.getRootAssetInfo().getInput().isSiteTitle()) {
            // references of a site title cannot be removed
            deleteImage = new ImageWidget("cms_contentmgmt_ui/resources/images/remove_reference.png");
            styleName = DELETE_BUTTON_DISABLE_STYLE;
            enabled = false;
        }
        deleteImage.addStyleName(styleName);
        PushButtonWidget button = new PushButtonWidget(deleteImage);
        button.addStyleName("content-AssetContent-deleteButton");
        button.setEnabled(enabled);
        // call data provider's delete command
        button.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The table is not changed here. The deletion is recorded on the data provider,
                // and the view's refresh reloads the rows.
                dataProvider.setDeleteTitle(titleId);
                view.refresh();
            }
        });
        return button;
    }

    /**
     * Checks whether the table is initialized or not.
     * 
     * @return true if the table is initialized, false otherwise
     */
    public synchronized boolean isInitialized() {
        return this.initialized;
    }
}
