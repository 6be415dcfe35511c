/*
 * Supplies the title records for the referenced-titles table of a group asset, using the offers
 * title RPC service for both column definitions and record data. init loads the search columns
 * into uiColumns before the table is built. getRecords first takes any titles the server holds as
 * selected for adding, merges them into the root asset's referenced title ids, then fetches search
 * results for all referenced ids and wraps each one as a TitleRecord. A title queued with
 * setDeleteTitle is removed on the next getRecords call, and the owning RefTitlesPanel shows its
 * busy indicator while remote calls run.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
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

public class RefTitleTableDataProvider implements DataProvider<Long, TitleRecord> {

    private RefTitlesPanel view;
    
    private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();

    public RefTitleTableDataProvider(RefTitlesPanel view){
        this.view = view;
    }
    
    /**
     * Id of a referenced title waiting to be removed; null means nothing is pending, and it is
     * reset to null once applied in getRecords.
     */
    private Long deleteTitle = null;
    
    /**
     * Read again from the view on each getRecords call and used by the asynchronous callbacks that
     * follow.
     */
    private UIGroupAsset rootAsset;
	
	private List<UiColumn> uiColumns = new ArrayList<UiColumn>();

    /**
     * GWT.create returns the client-side async proxy for IOffersTitleService.
     */
    private IOffersTitleServiceAsync offersTitleService = GWT.create(IOffersTitleService.class);
    
    /**
     * Reports success to the caller only after the columns are stored, so the table can be built
     * with them; on failure the indicator is hidden and the error is passed on unchanged.
     */
    public void init(final AsyncCallback<Void> callback) {
        view.showBusyIndicator();

        offersTitleService.getRefTitleSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyIndicator();
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(List<UiColumn> result) {
				view.hideBusyIndicator();
				setUIColumns(result);
				callback.onSuccess(null);
			}
        });
    }
    
    public List<UiColumn> getUIColumns() {
		return uiColumns;
	}

	public void setUIColumns(List<UiColumn> uiColumns) {
		this.uiColumns = uiColumns;
	}

	@Override
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public List<Column<?, TitleRecord>> getColumns() {
        return columns;
    }

    @Override
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
        AssetTree.AssetInfo input= view.getRootAssetInfo();
        // The cast requires the root asset to be a UIGroupAsset; any other asset type throws
        // ClassCastException here.
        rootAsset = (UIGroupAsset) input.getAsset();

        view.showBusyIndicator();
        
        checkAddTitlesToOffer(new NeptuneAsyncCallback<List<Long>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                view.hideBusyIndicator();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<Long> results) {
                view.hideBusyIndicator();
                // Newly selected ids are added to the asset, and a ViewChangeEvent tells listeners
                // on the panel that the asset was modified.
                if (results!=null && !results.isEmpty()){
                    for (Long titleId : results) {
                        rootAsset.addReferencedTitleId(titleId);
                    }
                    view.fireEvent(new ViewChangeEvent());
                }
                List<Long> titleIds = rootAsset.getReferencedTitleIds();
                // With no referenced ids the table gets an empty list and the second remote call
                // is skipped.
                if (titleIds == null || titleIds.isEmpty()){
                    callback.onSuccess(new ArrayList<TitleRecord>());
                } else {
                    view.showBusyIndicator();
                    // The titles are looked up as site titles only when the asset has an original
                    // asset id.
                    boolean isSiteTitle = true;
                    if(rootAsset.getOriginalAssetId() == null)
                    	isSiteTitle = false;
                    
                    offersTitleService.getReferenceTitles(isSiteTitle,titleIds, new NeptuneAsyncCallback<UISearchResult>() {

                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            view.hideBusyIndicator();
                            callback.onFailure(caught);
                        }

                        @Override
                        public void onNeptuneSuccess(UISearchResult result) {
                            view.hideBusyIndicator();

                            List<TitleRecord> records = new ArrayList<TitleRecord>();                           
                            
                            // A result without a title list is treated as no records rather than
                            // an error.
                            if(result.getTitles()==null){
                            	callback.onSuccess(records);
                            	return;
                            }
                            for (UISearchResultRec t: result.getTitles()){
                                records.add(new TitleRecord(t));    
                            }
                            callback.onSuccess(records);

                        }

                    });
                }
            }
        });
        
        // Runs right after the first request is sent; GWT RPC callbacks fire later, so the id is
        // already removed when the success handler reads the referenced ids.
        if (deleteTitle != null){
            rootAsset.removeReferencedTitleId(deleteTitle);
            deleteTitle = null;
            view.fireEvent(new ViewChangeEvent());
        }

    }
    
    /**
     * Reads the server's pending list of titles to add and, if it is not empty, clears it before
     * returning the ids, so the same titles are not added again on the next load. Success is
     * reported only after the clear succeeds; an empty list is returned without a clear call.
     */
    private void  checkAddTitlesToOffer(final AsyncCallback<List<Long>> callback){
        offersTitleService.getSelectedAddingTitles(new NeptuneAsyncCallback<List<Long>>() {

            @Override
            public void onNeptuneFailure(Throwable error) {
                callback.onFailure(error);
            }

            @Override
            public void onNeptuneSuccess(final List<Long> results) {
                if ((!results.isEmpty())) {                    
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
                    
                }else{
                    callback.onSuccess(results);
                }

            }
        });
    }

    @Override
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRecordCountEnabled() {
        return true;
    }

    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }

    public Long getDeleteTitle() {
        return deleteTitle;
    }

    /**
     * Queues one id for removal; a second call before the next getRecords replaces the first id.
     */
    public void setDeleteTitle(Long deleteTitle) {
        this.deleteTitle = deleteTitle;
    }
    
}
