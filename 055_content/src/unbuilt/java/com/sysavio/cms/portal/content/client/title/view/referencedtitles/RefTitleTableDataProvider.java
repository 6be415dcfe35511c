/*
 * Supplies the referenced-titles table with its columns and with one page of title records for an
 * offer, using the offers title service. init fetches the column definitions from the server and
 * builds a title-id link column followed by one column per server column. getRecords reads the
 * root asset and the title id from the panel and asks for the title ids on the current page. It
 * then runs a total-count request and a details request in parallel and completes the table's
 * callback only once. The table must set the page feature before getRecords runs, because the page
 * number and page size are read from it. Removing titles from an offer goes straight to the
 * service.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultTableColumn;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.cms.portal.ui.title.client.widget.TitleHyperLinkView;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Records are keyed by title id, and only whole pages can be loaded: fetching a single record by
 * key throws UnsupportedOperationException.
 */
public class RefTitleTableDataProvider implements DataProvider<Long, TitleRecord> {

    //list of cols
    private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();
    private List<Long> deleteTitle = new ArrayList<Long>();
    /**
     * Captured again on every getRecords call. Its original asset id decides whether the details
     * request treats the titles as site titles.
     */
    private UIGroupAsset rootAsset;

    private IOffersTitleServiceAsync offersTitleService = GWT.create(IOffersTitleService.class);
    private I18nContentMessages contentMessages = new I18nContentMessages();
    private UITitleValidationMessage message;

    /**
     * getRecords reads the page number and page size from this feature and writes back the record
     * count and whether more pages follow.
     */
    private PageFeatureImpl pageFeature;

    private SortFeatureImpl<Long, TitleRecord> sortFeature;

    /**
     * Owns the busy indicator and the total-count display, and supplies the root asset info that
     * is read on each page load.
     */
    private RefTitlesPanel view;
    public static final String TITLE_ID_COLUMN_NAME = "id";

    private I18nContentMessages messages = new I18nContentMessages();

    /**
     * Creates the data provider for the referenced titles table.
     *
     * @param view1 The panel showing the referenced titles.
     */
    RefTitleTableDataProvider(RefTitlesPanel view1) {
        this.view = view1;
    }

    /**
     * The column list is built before the table is told to continue. On failure the list is left
     * unchanged and the error goes to the callback.
     */
    public void init(final AsyncCallback<Void> callback) {
        view.showBusyIndicator();
         offersTitleService.getRefTitleSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>() {
            public void onNeptuneFailure(Throwable caught) {
                view.hideBusyIndicator();
                callback.onFailure(caught);
            }

            public void onNeptuneSuccess(List<UiColumn> result) {
                view.hideBusyIndicator();
                setColumns(result);
                callback.onSuccess(null);
            }
        });
    }

    private void initializeColumns(final List<UiColumn> searchResultsColumns) {
        // The title-id link column is added before the server-defined columns, which keep the
        // order the server returned.
        columns.add(prepareTitleIdColumn());
        for (UiColumn uiColumn : searchResultsColumns) {
            // Each server column is wrapped with a null second argument and given the cell style
            // that the column itself reports.
            SearchResultTableColumn column = new SearchResultTableColumn(uiColumn, null);
            column.setCellStyle(column.getColumnCellStyle());
            columns.add(column);
        }
    }

    private Column<String, TitleRecord> prepareTitleIdColumn() {
        String displayName = messages.columnTitleId();
        // The column is named TITLE_ID_COLUMN_NAME, and each cell is a hyperlink built from the
        // record's title id rather than plain text.
        ColumnBase<String, TitleRecord> column = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME, displayName) {
            public View<String> getView(TitleRecord record) {
                // Link to the title of this record
                return (View) new TitleHyperLinkView(record.getTitle().getId());
            }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }

    public PageFeatureImpl getPageFeature() {
        return pageFeature;
    }

    public void setPageFeature(PageFeatureImpl pageFeature) {
        this.pageFeature = pageFeature;
    }

    public SortFeatureImpl<Long, TitleRecord> getSortFeature() {
        return sortFeature;
    }

    public void setSortFeature(SortFeatureImpl<Long, TitleRecord> sortFeature) {
        this.sortFeature = sortFeature;
    }

    private void setColumns(List<UiColumn> uiColumns) {
        initializeColumns(uiColumns);
    }

    /**
     * Table-side initialization completes at once, because the columns are loaded separately
     * through init.
     */
    public void initialize(final AsyncCallback<Void> callback) {
        // No long-running requests/initialization needed
        callback.onSuccess(null);
    }

    public List<Column<?, TitleRecord>> getColumns() {
        return columns;
    }

    /**
     * This method will populate the table with the matching records
     */
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
        final AsyncCallback<List<TitleRecord>> populateTitles = callback;
        AssetTree.AssetInfo input = view.getRootAssetInfo();
        // The root asset is kept in the field so that the nested callbacks below can read its
        // original asset id.
        rootAsset = (UIGroupAsset) input.getAsset();
        view.showBusyIndicator();
        final Long offerId = input.getInput().getTitleId();
        // Without an offer id there are no referenced titles, so the table gets an empty result
        // for this request.
        if (offerId == null) {
            view.hideBusyIndicator();
            populateTitles.onSuccess(new ArrayList<TitleRecord>());
            return;
        }

        // Page number 1 maps to index 0. Page 3 with a page size of 20 gives a startIndex of 40,
        // so the server returns at most 20 ids starting with the 41st.
        final int startIndex = (pageFeature.getPageNumber() - 1) * pageFeature.getPageSize();
        final int pageSize = pageFeature.getPageSize();

        final UiPageInfo uiPageInfo = new UiPageInfo();
        uiPageInfo.setStartIndex(startIndex);
        uiPageInfo.setMaxCount(pageSize);

        // Only the ids for the requested page come back here. The total count and the title
        // details are fetched afterwards, using these ids and the offer id.
        getReferencedTitleIdList(uiPageInfo, offerId, new NeptuneAsyncCallback<List<Long>>() {
            public void onNeptuneFailure(Throwable caught) {
                view.hideBusyIndicator();
                populateTitles.onFailure(caught);
            }

            public void onNeptuneSuccess(List<Long> titleIds) {
                view.hideBusyIndicator();
                if (titleIds != null && !titleIds.isEmpty()) {
                    //show total records count
                    view.showBusyIndicator();
                    boolean isSiteTitle = true;
                    // The titles count as site titles unless the root asset has no original asset
                    // id.
                    if(rootAsset.getOriginalAssetId() == null) {
                        isSiteTitle = false;
                    }

                    // The count request and the titles request run in parallel and can finish in
                    // either order; the callback is completed once, by the first failure or by the
                    // titles request, so the count may arrive after the rows are shown.
                    final boolean[] completed = {false};
                    // The count reply only updates the paging state and the panel's total. It
                    // never completes the table callback.
                    offersTitleService.getTotalRefTitleCountByOfferId(offerId, new NeptuneAsyncCallback<Long>() {
                        public void onNeptuneFailure(Throwable caught) {
                            pageFeature.reset();
                            view.hideBusyIndicator();
                            if (!completed[0]) {
                                completed[0] = true;
                                populateTitles.onFailure(caught);
                            }
                        }

                        public void onNeptuneSuccess(Long totalCount) {
                            final int count = totalCount.intValue();
                            // More pages exist when the records up to the end of this page fall
                            // short of the total. A page size of 20 at startIndex 40 with a count
                            // of 75 gives 60 < 75, which is true; with a count of 60 it is false.
                            pageFeature.setHasMorePages((pageFeature.getPageSize() + startIndex) < count);
                            pageFeature.setRecordCount(count);
                            view.setTotalRecordCount(count);
                        }
                    });
                    // fetch the referenced titles of this page
                    offersTitleService.getReferenceTitles(isSiteTitle, titleIds, new NeptuneAsyncCallback<UISearchResult>() {
                        public void onNeptuneFailure(Throwable caught) {
                            pageFeature.reset();
                            view.hideBusyIndicator();
                            if (!completed[0]) {
                                completed[0] = true;
                                populateTitles.onFailure(caught);
                            }
                        }

                        public void onNeptuneSuccess(UISearchResult result) {

                            view.hideBusyIndicator();
                            // The records keep the order of the titles in the search result, one
                            // TitleRecord per result row.
                            final int refTitleCount = result.getTitles().size();
                            List<TitleRecord> records = new ArrayList<TitleRecord>(refTitleCount);
                            for (UISearchResultRec t : result.getTitles()) {
                                records.add(new TitleRecord(t));
                            }
                            // If the count request has already failed, these rows are built but
                            // not delivered, because the callback has already received that
                            // failure.
                            if (!completed[0]) {
                                completed[0] = true;
                                populateTitles.onSuccess(records);
                            }

                        }
                    });

                } else {
                    // A null or empty id list means there are no titles on this page, so both
                    // follow-up requests are skipped. The paging state is set to zero records with
                    // no further pages.
                    pageFeature.setRecordCount(0);
                    pageFeature.setHasMorePages(false);
                    view.setTotalRecordCount(0);
                    populateTitles.onSuccess(new ArrayList<TitleRecord>());
                }
            }
        });
    }

    /**
     * Passes the service's paged id list, or its failure, unchanged to the given callback.
     */
    private void getReferencedTitleIdList(UiPageInfo uiPageInfo, Long offerId, final AsyncCallback<List<Long>> callback) {
        offersTitleService.getReferencedTitleIdList(uiPageInfo, offerId, new NeptuneAsyncCallback<List<Long>>() {
            public void onNeptuneFailure(Throwable error) {
                callback.onFailure(error);
            }

            public void onNeptuneSuccess(List<Long> results) {
                callback.onSuccess(results);
            }
        });
    }

    /**
     * Looking up a single record is not supported, so callers must load records through
     * getRecords.
     */
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
        // Not implemented
        throw new UnsupportedOperationException();
    }

    public boolean isRecordCountEnabled() {
        return false;
    }

    @Override
    public boolean isCheckboxEnabled() {
        return true;
    }

    //removes the given titles from the offer
    void addDeleteTitle(List<Long> titleIdList, Long offerId, final AsyncCallback<Void> callback) {
        // The service's result or failure goes straight to the caller's callback. This method
        // changes no local state and does not reload the table.
        offersTitleService.removeTitleListFromOffer(titleIdList, offerId, new NeptuneAsyncCallback<Void>() {
            public void onNeptuneFailure(Throwable errorClear) {
                callback.onFailure(errorClear);
            }

            public void onNeptuneSuccess(Void clearResult) {
                callback.onSuccess(clearResult);
            }
        });
    }

}
