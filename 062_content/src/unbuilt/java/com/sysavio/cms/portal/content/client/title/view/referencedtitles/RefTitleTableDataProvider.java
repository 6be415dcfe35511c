/*
 * Supplies the referenced-titles table with its columns and with pages of records for the offer
 * asset held by a RefTitlesPanel. init asks the offers title service for column definitions and
 * builds a title-id link column followed by one column per definition. Each getRecords call
 * applies removals queued through addDeleteTitle, then takes titles queued for adding on the
 * server and merges them into the root asset's referenced id list, and only then fetches the
 * current page of titles. The panel injects the page feature through setPageFeature before records
 * are requested, because getRecords reads and updates it directly.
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
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.util.CollectionUtil;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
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
 * Provides referenced titles on a given offer.
 * 
 * 
 */
public class RefTitleTableDataProvider implements DataProvider<Long, TitleRecord>
{
	// --- Instance variables -------------------------------------------------------------------------------------//

	private RefTitlesPanel view;

	/**
	 * Filled by initializeColumns, which appends without clearing, so each successful init adds a
	 * full set of columns.
	 */
	private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();
	/**
	 * Title ids queued for removal. They are applied to the root asset at the start of the next
	 * getRecords and then cleared.
	 */
	private List<Long> deleteTitle = new ArrayList<Long>();
	/**
	 * Reassigned from the panel's asset info on every getRecords call. Its referenced id list is
	 * what paging and counts are computed from.
	 */
	private UIGroupAsset rootAsset;

	private IOffersTitleServiceAsync offersTitleService = GWT.create(IOffersTitleService.class);
	private I18nContentMessages contentMessages = new I18nContentMessages();
	private UITitleValidationMessage message;
	// --- Constructor --------------------------------------------------------------------------------------------//

	RefTitleTableDataProvider(RefTitlesPanel view)
	{
		this.view = view;
	}

	// --- Public interface ---------------------------------------------------------------------------------------//

	public void init(final AsyncCallback<Void> callback)
	{
		// The busy indicator is hidden on both outcomes before the caller is notified.
		view.showBusyIndicator();
		offersTitleService.getRefTitleSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>()
		{
			@Override
			public void onNeptuneFailure(Throwable caught)
			{
				view.hideBusyIndicator();
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(List<UiColumn> result)
			{
				view.hideBusyIndicator();
				setColumns(result);
				callback.onSuccess(null);
			}
		});
	}

	/**
	 * The title id column always comes first, followed by one column per definition in the order
	 * the service returned them. An empty list yields only the id column.
	 */
	private void initializeColumns(List<UiColumn> searchResultsColumns)
	{
		// add title id column
		columns.add(prepareTitleIdColumn());
		// add additional columns
		for (UiColumn uiColumn : searchResultsColumns)
		{
			SearchResultTableColumn column = new SearchResultTableColumn(uiColumn, null);
			column.setCellStyle(column.getColumnCellStyle());
			columns.add(column);
		}

	}

	/**
	 * Each cell shows a link built from the record's title id rather than plain text.
	 */
	private Column<String, TitleRecord> prepareTitleIdColumn()
	{
		final String displayName = messages.columnTitleId();
		ColumnBase<String, TitleRecord> col = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME, displayName)
		{
			@Override
			public View<String> getView(TitleRecord record)
			{
				// The raw cast adapts the link widget to the View<String> the column type
				// requires.
				View<String> titleHyperlinkView = (View) new TitleHyperLinkView(record.getTitle().getId());
				return titleHyperlinkView;
			}
		};

		col.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return col;
	}

	public PageFeatureImpl getPageFeature()
	{
		return pageFeature;
	}

	public void setPageFeature(PageFeatureImpl pageFeature)
	{
		this.pageFeature = pageFeature;
	}

	private PageFeatureImpl pageFeature;
	private SortFeatureImpl<Long, TitleRecord> sortFeature;
	public static final String TITLE_ID_COLUMN_NAME = "id";

	public SortFeatureImpl<Long, TitleRecord> getSortFeature()
	{
		return sortFeature;
	}

	public void setSortFeature(SortFeatureImpl<Long, TitleRecord> sortFeature)
	{
		this.sortFeature = sortFeature;
	}

	private void setColumns(List<UiColumn> uiColumns)
	{
		initializeColumns(uiColumns);
	}

	private I18nContentMessages messages = new I18nContentMessages();

	/**
	 * Only reports success. The column loading happens in init.
	 */
	public void initialize(final AsyncCallback<Void> callback)
	{
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, TitleRecord>> getColumns()
	{
		return this.columns;
	}

	@Override
	public void getRecords(final AsyncCallback<List<TitleRecord>> callback)
	{

		// The asset is re-read on every call, so the current state of the panel's asset is used.
		AssetTree.AssetInfo input = view.getRootAssetInfo();
		this.rootAsset = (UIGroupAsset) input.getAsset();

		view.showBusyIndicator();
		// Removals only adjust counts and never call the service. For example, a record count of
		// 12 with 3 queued ids drops to 9 on both the page feature and the panel label.
		if (!deleteTitle.isEmpty())
		{
			for (Long id : deleteTitle)
			{
				rootAsset.removeReferencedTitleId(id);
			}
			pageFeature.setRecordCount(pageFeature.getRecordCount() - deleteTitle.size());
			view.setTotalRecordCount(view.getTotalRecordCount() - deleteTitle.size());
			view.updateRecordCountLabel();
			
			// Clearing the queue keeps the same removals from being subtracted again on the next
			// refresh, and the event tells listeners that the asset changed.
			deleteTitle.clear();
			view.fireEvent(new ViewChangeEvent());
		}
		

		// Adding runs only after removals, so a refresh both drops queued ids and picks up newly
		// chosen titles.
		checkAddTitlesToOffer(new NeptuneAsyncCallback<List<Long>>()
		{
			@Override
			public void onNeptuneFailure(Throwable caught)
			{
				view.hideBusyIndicator();
				callback.onFailure(caught);
			}



			@Override
			public void onNeptuneSuccess(List<Long> results)
			{
				view.hideBusyIndicator();
				// Newly added ids are appended to the asset, and a success message reports how
				// many were added.
				if (!results.isEmpty())
				{
					for (Long titleId : results)
					{
						rootAsset.addReferencedTitleId(titleId);
					}
					view.fireEvent(new ViewChangeEvent());
					message = new UITitleValidationMessage(contentMessages.notifySucceedAddReferenced(String.valueOf(results.size())), UITitleValidationMessageType.Succeed);
					view.showMessage(message);
				}

				List<Long> titleIds = rootAsset.getReferencedTitleIds();

				// With no referenced ids, counts are zeroed and an empty list is returned without
				// calling the service.
				if (titleIds == null || titleIds.isEmpty())
				{
					pageFeature.setRecordCount(0);
					pageFeature.setHasMorePages(false);
					view.setTotalRecordCount(0);
					callback.onSuccess(new ArrayList<TitleRecord>());
					return;
				}
				view.showBusyIndicator();

				// Titles are looked up as site titles exactly when the root asset has an original
				// asset id.
				boolean isSiteTitle = true;
				if (rootAsset.getOriginalAssetId() == null)
				{
					isSiteTitle = false;
				}
				// Page numbers start at 1. For example, page 3 with a page size of 20 gives
				// startIndex 40.
				final int startIndex = (pageFeature.getPageNumber() - 1) * pageFeature.getPageSize();
				final int totalCount = rootAsset.getReferencedTitleIds().size();
				// Only this page's slice of ids is sent to the service, so a single page is
				// fetched at a time.
				titleIds = CollectionUtil.listPaging(rootAsset.getReferencedTitleIds(), startIndex, pageFeature.getPageSize());

				offersTitleService.getReferenceTitles(isSiteTitle, titleIds, new NeptuneAsyncCallback<UISearchResult>()
				{
					@Override
					public void onNeptuneFailure(Throwable caught)
					{
						// On failure the page feature is reset before the error is passed on.
						pageFeature.reset();
						view.hideBusyIndicator();
						callback.onFailure(caught);
					}

					@Override
					public void onNeptuneSuccess(UISearchResult result)
					{
						view.hideBusyIndicator();
						final List<TitleRecord> records = new ArrayList<TitleRecord>(result.getTitles().size());

						for (UISearchResultRec t : result.getTitles())
						{
							records.add(new TitleRecord(t));
						}

						// For example, with a page size of 20, a start of 40 and a total of 55, 60
						// < 55 is false, so there are no more pages. With a total of 70 there are.
						pageFeature.setHasMorePages(pageFeature.getPageSize() + startIndex < totalCount);
						pageFeature.setRecordCount(totalCount);
						view.setTotalRecordCount(totalCount);

						callback.onSuccess(records);
					}
				});
			}
		});
	}
	
	/**
	 * Reads the titles the server has queued for adding. If there are any, the server queue is
	 * cleared before the ids are reported, so the next refresh does not add them again. If
	 * clearing fails, the failure is reported and no ids are returned.
	 */
	private void checkAddTitlesToOffer(final AsyncCallback<List<Long>> callback) {

		offersTitleService.getSelectedAddingTitles(new NeptuneAsyncCallback<List<Long>>()
		{
			@Override
			public void onNeptuneFailure(Throwable error)
			{
				callback.onFailure(error);
			}

			@Override
			public void onNeptuneSuccess(final List<Long> results)
			{
				if(!results.isEmpty()) {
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
				}
				else {
					callback.onSuccess(results);
				}
			}
		});

	}

	@Override
	public void getRecord(Long key, AsyncCallback<TitleRecord> callback)
	{
		// Single-record lookup is not supported and always throws.
		throw new UnsupportedOperationException();
	}

	public boolean isRecordCountEnabled()
	{
		return false;
	}

	@Override
	public boolean isCheckboxEnabled()
	{
		return true;
	}

	/**
	 * Only queues the id. The row disappears on the next getRecords, which the panel triggers
	 * through refresh.
	 */
	void addDeleteTitle(Long titleId)
	{
		deleteTitle.add(titleId);
	}
}
