/*
 * Supplies the episode table with its columns and rows for the panel it is built with. init must
 * finish before the table reads columns: it fetches the episode search columns from the series
 * title service, then builds a fixed title ID hyperlink column followed by one column per server
 * column. getRecords works out the series and the optional season from the panel's root and
 * selected assets. It skips the server call when no series is known, and otherwise turns each
 * search result row into a TitleRecord. Both remote calls show the panel's busy indicator and hide
 * it on success and on failure before passing the outcome to the caller.
 */
package com.sysavio.cms.portal.content.client.title.view.series;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService;
import com.sysavio.cms.portal.content.client.title.service.ISeriesTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.widget.TitleHyperLinkView;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.List;

public class EpisodeTitleTableDataProvider implements DataProvider<Long, TitleRecord> {

    private EpisodesPanel view;
    /**
     * Stays empty until init succeeds; setDisplayColumns replaces the whole list rather than
     * adding to it.
     */
    private List<Column< ?, TitleRecord>> columns = new ArrayList<Column< ?, TitleRecord>>();

    public static final String TITLE_ID_COLUMN_NAME = "titleId";
    private ISeriesTitleServiceAsync seriesTitleService = GWT.create(ISeriesTitleService.class);

    /**
     * Create the data provider for this view
     * @param view
     */
    public EpisodeTitleTableDataProvider(EpisodesPanel view) {
        this.view = view;
    }

    /**
     * Set up the columns of the dataview from the server
     * @param callback AsyncCallback
     */
    public void init(final AsyncCallback<Void> callback) {
        view.showBusyIndicator();
        seriesTitleService.getEpisodeSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                view.hideBusyIndicator();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<UiColumn> result) {
                view.hideBusyIndicator();
                // initializeColumns appends to the current list, so each successful init adds
                // another full set of columns.
                initializeColumns(result);
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Method for setting up a dynamic list of columns for this view
     * @param searchResultsColumns List<UiColumn>
     */
    private void initializeColumns(List<UiColumn> searchResultsColumns) {
        // The title ID column always comes first, ahead of the server columns, which keep the
        // order in which they were received.
        columns.add(prepareTitleIdColumn());
        for (UiColumn uiColumn : searchResultsColumns) {
            EpisodeTableColumn column = new EpisodeTableColumn(uiColumn);
            // Each server column supplies its own cell style, taken from its column definition.
            column.setCellStyle(column.getColumnCellStyle());
            columns.add(column);
        }
    }

    /**
     * Prepare Title ID hyperlink column
     */
    private Column<String, TitleRecord> prepareTitleIdColumn() {
        String displayName = view.getTitleViewMessages().episodesTableTitleIdColumn();
        ColumnBase<String, TitleRecord> column = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME, displayName) {
            @Override
            public View<String> getView(TitleRecord record) {
                // The raw cast lets the hyperlink view stand in for View<String>, and the link is
                // built from the record's title id.
                return (View) new TitleHyperLinkView(record.getTitle().getId());
            }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }

    public void setDisplayColumns(List<Column< ?, TitleRecord>> columns) {
        this.columns = columns;
    }

    /**
     * Completes at once without doing any work; the column setup happens in init.
     */
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public List<Column< ?, TitleRecord>> getColumns() {
        return columns;
    }

    @Override
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
        // Stays null unless a season is selected, in which case the service is queried by series
        // id alone.
        Long seasonAssetId = null;
        AssetTree.AssetInfo input = view.getRootAssetInfo();
        UIAsset rootAsset = input.getAsset();
        UIAsset selectedAsset = view.getSelectedAssetInfo().getAsset();
        Long seriesDocumentId = rootAsset.getId();

        // The type check ignores case. For example, a selected "season" asset with id 42 sends the
        // series id and 42, while a season asset with a null id clears the series id, so no query
        // runs.
        if ("SEASON".equalsIgnoreCase(selectedAsset.getAssetType())) {
            seasonAssetId = selectedAsset.getId();
            if (seasonAssetId == null) {
                seriesDocumentId = null;
            }
        }

        //don't execute query if series is not set for selected AssetInfo
        if (seriesDocumentId == null) {
            // Reports an empty list instead of a failure, so the table shows zero rows.
            callback.onSuccess(new ArrayList<TitleRecord>());
            return;
        }

        // get data from server
        view.showBusyIndicator();
        seriesTitleService.getEpisodeTitles(seriesDocumentId, seasonAssetId, new NeptuneAsyncCallback<UISearchResult>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                view.hideBusyIndicator();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UISearchResult result) {
                view.hideBusyIndicator();
                // A null title list reports zero records here. An empty list still
                // reports zero records.
                if (result.getTitles() == null) {
                    callback.onSuccess(new ArrayList<TitleRecord>());
                    return;
                }

                List<TitleRecord> records = new ArrayList<TitleRecord>();
                // Builds one TitleRecord per result row, in the order the server returned them.
                for (UISearchResultRec t : result.getTitles()) {
                    records.add(new TitleRecord(t));
                }
                callback.onSuccess(records);
            }
        });
    }

    @Override
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
        // Single-record lookup by key is not supported; rows come only from getRecords.
        throw new UnsupportedOperationException();
    }

    public boolean isRecordCountEnabled() {
        // Tells the table to display how many records it holds.
        return true;
    }

    @Override
    public boolean isCheckboxEnabled() {
        // The table shows no selection checkboxes for episode rows.
        return false;
    }
}
