/*
 * Supplies the shared editable metadata tab with what is specific to genres. That covers column
 * headings, an item's row values, building an item from form values, validation, the UiGenreRecord
 * wrapper and the list fetch. Index 0 holds the genre and index 1 the description in every array,
 * so getColumnHeadings, getValues and createItem must change together.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.genre;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.EditableMetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigLazyView;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiGenre;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiGenreConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiGenreConfigServiceAsync;

import java.util.List;

/**
 * The genre tab of the standard fields: lists, creates and deletes genre entries.
 */
public class GenreConfigTab extends EditableMetadataConfigTab<UiGenre, UiGenreRecord> {

	/**
	 * Null until the first fetch creates the RPC proxy, then reused.
	 */
	private UiGenreConfigServiceAsync service;

	public GenreConfigTab(MetadataConfigLazyView view) {
		super(view);
	}

	@Override
	protected void createController() {
		controller = new GenreConfigController(this);
	}

	@Override
	protected String[] getColumnHeadings() {
		return new String[] { myConstants.gColumnHeadingGenre(), myConstants.gColumnHeadingDescription() };
	}

	@Override
	protected String[] getValues(UiGenre item) {
		return new String[] { item.getGenre(), item.getDescription() };
	}

	@Override
	protected UiGenre createItem(String[] values) {
		UiGenre item = new UiGenre();
		item.setGenre(values[0]);
		// The description is copied as given, even when blank.
		item.setDescription(values[1]);
		return item;
	}

	@Override
	protected String validate(String[] values) {
		// Only the genre is required. A non-null return is the error shown, and null accepts the
		// values.
		if (isBlank(values[0])) {
			return myConstants.errBlankGenre();
		}
		return null;
	}

	@Override
	protected UiGenreRecord createRecord(UiGenre item) {
		return new UiGenreRecord(item);
	}

	@Override
	protected UiGenre getItem(UiGenreRecord record) {
		return record.getItem();
	}

	@Override
	protected String getSortColumn() {
		return "genre";
	}

	@Override
	protected void fetch(String sortColumn, boolean descending, AsyncCallback<List<UiGenre>> callback) {
		// The proxy is built by GWT.create on the first list load and kept for later loads.
		if (service == null) {
			service = (UiGenreConfigServiceAsync) GWT.create(UiGenreConfigService.class);
		}
		// Results and failures pass straight to the caller's callback.
		service.getAllGenre(sortColumn, descending, callback);
	}

	@Override
	public String getListHeading() {
		return myConstants.gListHeading();
	}

	@Override
	public String getCreateHeading() {
		return myConstants.gCreateHeading();
	}

	@Override
	public String getTabName() {
		return GENRE_TAB_NAME;
	}
}
