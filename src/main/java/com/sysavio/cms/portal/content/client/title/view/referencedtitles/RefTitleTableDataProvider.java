/*
 * Drives the referenced-titles table of one group asset by loading its search columns and building
 * its rows through the offers title service. A caller runs init first so the columns are stored,
 * and the table then calls getRecords. getRecords takes any titles picked for adding, adds them to
 * the root asset's referenced id list unless the limit would be passed, and applies a pending
 * delete. It then fetches a search record for each referenced id. The view supplies the root
 * asset, busy indicator, messages and view-change events.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller of the referenced titles table.
 */
public class RefTitleTableDataProvider implements DataProvider<Long, TitleRecord> {

    /**
     * Panel that owns this provider; it shows the busy indicator and messages and is asked for the
     * root asset on every getRecords call.
     */
    private RefTitlesPanel view;

    // columns
    private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();

    // delete title id from ref title list.
    private Long deleteTitle = null;

    // root asset
    private UIGroupAsset rootAsset;

    // show columns
    private List<UiColumn> uiColumns = new ArrayList<UiColumn>();

    // offersTitle service
    private IOffersTitleServiceAsync offersTitleService;

    /**
     * Localized texts for the success and over-limit messages built in getRecords.
     */
    private ContentMessages contentMessages;

    // message
    private UITitleValidationMessage message;

    /** Maximum number of referenced titles. */
    private static final int REF_TITLES_LIMIT = 200;

    /**
     * Creates a new instance of {@link RefTitleTableDataProvider}.
     *
     * @param view
     *            the RefTitlesPanel to set
     */
    public RefTitleTableDataProvider(RefTitlesPanel view) {
        // Both the service proxy and the messages come from GWT deferred binding, so they are
        // created once per provider.
        this.offersTitleService = GWT.create(IOffersTitleService.class);
        this.contentMessages = GWT.create(ContentMessages.class);
        this.view = view;
    }

    /**
     * Loads the columns used for the referenced titles search.
     *
     * @param callback
     *            notified when the columns are loaded
     */
    public void init(final AsyncCallback<Void> callback) {
        // The indicator is hidden on both the failure and success paths, so it never stays up
        // after the request ends.
        view.showBusyIndicator();
        offersTitleService.getRefTitleSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>() {

            public void onNeptuneFailure(Throwable caught) {
                view.hideBusyIndicator();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<UiColumn> result) {
                view.hideBusyIndicator();
                // The stored columns replace the earlier list outright; callers read them back
                // through getUIColumns.
                setUIColumns(result);
                callback.onSuccess(null);
            }

        });
    }

    /**
     * Gets the uiColumns.
     *
     * @return the uiColumns
     */
    public List<UiColumn> getUIColumns() {
        return uiColumns;
    }

    /**
     * Sets the uiColumns.
     *
     * @param uiColumns
     *            the uiColumns to set
     */
    public void setUIColumns(List<UiColumn> uiColumns) {
        this.uiColumns = uiColumns;
    }

    /**
     * @param callback
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider#initialize(com.google.gwt.user.client.rpc.AsyncCallback)
     */
    public void initialize(AsyncCallback<Void> callback) {
        // Unlike init, this table hook makes no request and reports success at once.
        callback.onSuccess(null);
    }

    /**
     * @return list of Column instances (see {@link Column}
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider#getColumns()
     */
    @Override
    public List<Column<?, TitleRecord>> getColumns() {
        return this.columns;
    }

    /**
     * @param callback
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider#getRecords(com.google.gwt.user.client.rpc.AsyncCallback)
     */
    @Override
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {

        AssetTree.AssetInfo input = view.getRootAssetInfo();
        // Kept in a field because the async callbacks below and the delete step at the end of this
        // method all work on this same asset.
        rootAsset = (UIGroupAsset) input.getAsset();

        view.showBusyIndicator();

        // Runs asynchronously, so the code after this call, including the pending delete, runs
        // before any of the callbacks below.
        checkAddTitlesToOffer(new NeptuneAsyncCallback<List<Long>>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                view.hideBusyIndicator();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<Long> results) {
                view.hideBusyIndicator();

                if (!results.isEmpty() && results != null) {
                    // The check counts ids already referenced. For example, 150 present plus 60
                    // picked makes 210, so none are added and the error message shows 200; 150
                    // plus 50 makes exactly 200, which is allowed.
                    int numRefTitles = rootAsset.getReferencedTitleIds().size();
                    if (!isOverLimit(results, numRefTitles)) {
                        for (Long titleId : results) {
                            rootAsset.addReferencedTitleId(titleId);
                        }

                        // Tells listeners the asset changed, because the id list was modified on
                        // the client only.
                        view.fireEvent(new ViewChangeEvent());

                        message =
                            new UITitleValidationMessage(contentMessages.notifySucceedAddReferenced(String
                                    .valueOf(results.size())), UITitleValidationMessageType.Succeed);
                        view.showMessage(message);
                    } else {
                        message =
                            new UITitleValidationMessage(contentMessages.notifyReferencedOverLimit(String
                                    .valueOf(REF_TITLES_LIMIT)), UITitleValidationMessageType.Error);
                        view.showMessage(message);
                    }

                }

                // Read after any additions, and after the delete applied below, so the fetch
                // reflects both changes.
                List<Long> list = rootAsset.getReferencedTitleIds();
                if (list == null || list.isEmpty()) {
                    // An empty table is returned without calling the service.
                    callback.onSuccess(new ArrayList<TitleRecord>());

                } else {
                    view.showBusyIndicator();

                    // Treated as a site title when the asset has an original asset id, and the
                    // flag is passed to the reference lookup.
                    boolean isSiteTitle = true;
                    if (rootAsset.getOriginalAssetId() == null) {
                        isSiteTitle = false;
                    }

                    offersTitleService.getReferenceTitles(isSiteTitle, list, new NeptuneAsyncCallback<UISearchResult>() {

                                @Override
                                public void onNeptuneSuccess(UISearchResult result) {
                                    view.hideBusyIndicator();
                                    List<TitleRecord> records = new ArrayList<TitleRecord>();
                                    // A result with no titles gives an empty list rather than a
                                    // failure.
                                    if (result.getTitles() == null) {
                                        callback.onSuccess(records);
                                        return;
                                    }
                                    for (UISearchResultRec t : result.getTitles()) {
                                        records.add(new TitleRecord(t));
                                    }
                                    callback.onSuccess(records);
                                }

                                @Override
                                public void onNeptuneFailure(Throwable caught) {
                                    view.hideBusyIndicator();
                                    callback.onFailure(caught);
                                }
                            });
                }

            }
        });

        // A delete id set through setDeleteTitle is applied once and then cleared, so a later
        // refresh does not remove it again.
        if (deleteTitle != null) {
            rootAsset.removeReferencedTitleId(deleteTitle);
            deleteTitle = null;

            view.fireEvent(new ViewChangeEvent());
        }

    }

    /**
     * is Over Limit.
     *
     * @param refTitles
     *            method results
     * @param numRefTitles
     *            the number of selected referenced titles
     * @return is over limit
     */
    private Boolean isOverLimit(List<Long> refTitles, int numRefTitles) {
        // Adds the number of new ids to the current count; only a total strictly above
        // REF_TITLES_LIMIT is over the limit.
        int newCount = refTitles.size() + numRefTitles;
        if (newCount > REF_TITLES_LIMIT) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the ids selected for adding and passes them to the callback. When there are any, it
     * first clears that selection on the service. A failure while clearing goes to onFailure, so
     * those titles are then not added.
     */
    private void checkAddTitlesToOffer(final AsyncCallback<List<Long>> callback) {
        offersTitleService.getSelectedAddingTitles(new NeptuneAsyncCallback<List<Long>>() {

            @Override
            public void onNeptuneFailure(Throwable error) {
                callback.onFailure(error);
            }

            @Override
            public void onNeptuneSuccess(final List<Long> results) {
                if (!results.isEmpty()) {
                    offersTitleService.clearSelectedAddingTitles(new NeptuneAsyncCallback<Void>() {
                        @Override
                        public void onNeptuneFailure(Throwable errorClear) {
                            callback.onFailure(errorClear);
                        }

                        @Override
                        public void onNeptuneSuccess(Void clearResult) {
                            callback.onSuccess(results);
                        }
                    });
                } else {
                    // An empty selection is passed on as it is, with no clear request.
                    callback.onSuccess(results);
                }
            }
        });

    }

    /**
     * Not supported. Tells a caller of that fact.
     *
     * @param key
     * @param callback
     * @throws UnsupportedOperationException
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider#getRecord(java.lang.Object,
     *      com.google.gwt.user.client.rpc.AsyncCallback)
     */
    @Override
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
        // Single-record lookup is not offered; rows come only from getRecords.
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider#isRecordCountEnabled()
     */
    public boolean isRecordCountEnabled() {
        return true;
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider#isCheckboxEnabled()
     */
    @Override
    public boolean isCheckboxEnabled() {
        // The referenced-titles table is shown without row checkboxes.
        return false;
    }

    /**
     * Get delete title id.
     *
     * @return delete title id
     */
    public Long getDeleteTitle() {
        return deleteTitle;
    }

    /**
     * Set delete title id.
     *
     * @param deleteTitle
     *            delete title id from referenced titles
     */
    public void setDeleteTitle(Long deleteTitle) {
        this.deleteTitle = deleteTitle;
    }

}
