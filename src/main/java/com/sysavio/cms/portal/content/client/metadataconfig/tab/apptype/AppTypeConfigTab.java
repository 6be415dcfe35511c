/*
 * Supplies the shared editable metadata tab with what is specific to app types. That covers column
 * headings, an item's row values, building an item from form values, validation, the
 * UiAppTypeRecord wrapper and the list fetch. Index 0 is the app type and index 1 the notes in
 * every array, so getColumnHeadings, getValues, createItem and validate must keep that order
 * together.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.apptype;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.EditableMetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigLazyView;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigServiceAsync;

import java.util.List;

/**
 * The apptype tab of the standard fields: lists, creates and deletes apptype entries.
 */
public class AppTypeConfigTab extends EditableMetadataConfigTab<UiAppType, UiAppTypeRecord> {

	/**
	 * Null until the first fetch creates the RPC proxy; reused afterwards.
	 */
	private UiAppTypeConfigServiceAsync service;

	public AppTypeConfigTab(MetadataConfigLazyView view) {
		super(view);
	}

	@Override
	protected void createController() {
		controller = new AppTypeConfigController(this);
	}

	@Override
	protected String[] getColumnHeadings() {
		return new String[] { myConstants.atColumnHeadingAppType(), myConstants.atColumnHeadingNotes() };
	}

	@Override
	protected String[] getValues(UiAppType item) {
		return new String[] { item.getAppType(), item.getNotes() };
	}

	@Override
	protected UiAppType createItem(String[] values) {
		UiAppType item = new UiAppType();
		item.setAppType(values[0]);
		item.setNotes(values[1]);
		return item;
	}

	@Override
	protected String validate(String[] values) {
		// Only the app type is required, and blank notes pass. A returned string is the error to
		// show, while null accepts the values.
		if (isBlank(values[0])) {
			return myConstants.errBlankAppType();
		}
		return null;
	}

	@Override
	protected UiAppTypeRecord createRecord(UiAppType item) {
		return new UiAppTypeRecord(item);
	}

	@Override
	protected UiAppType getItem(UiAppTypeRecord record) {
		return record.getItem();
	}

	@Override
	protected String getSortColumn() {
		return "appType";
	}

	@Override
	protected void fetch(String sortColumn, boolean descending, AsyncCallback<List<UiAppType>> callback) {
		// GWT.create builds the proxy lazily, once per tab, on the first list load.
		if (service == null) {
			service = (UiAppTypeConfigServiceAsync) GWT.create(UiAppTypeConfigService.class);
		}
		// Success and failure both go straight to the caller's callback.
		service.getAllAppTypes(sortColumn, descending, callback);
	}

	@Override
	public String getListHeading() {
		return myConstants.atListHeading();
	}

	@Override
	public String getCreateHeading() {
		return myConstants.atCreateHeading();
	}

	@Override
	public String getTabName() {
		return APP_TYPE_TAB_NAME;
	}
}
