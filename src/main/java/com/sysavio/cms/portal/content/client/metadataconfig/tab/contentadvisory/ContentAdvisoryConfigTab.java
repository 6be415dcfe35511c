/*
 * Supplies the shared editable metadata tab with what is specific to content advisories. That
 * covers column headings, an item's row values, building an item from form values, validation, the
 * UiContentAdvisoryRecord wrapper and the list fetch. Index 0 holds the advisory and index 1 the
 * description in every array, so getColumnHeadings, getValues and createItem must change together.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.contentadvisory;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.EditableMetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigLazyView;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiContentAdvisory;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiContentAdvisoryConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiContentAdvisoryConfigServiceAsync;

import java.util.List;

/**
 * The contentadvisory tab of the standard fields: lists, creates and deletes contentadvisory entries.
 */
public class ContentAdvisoryConfigTab extends EditableMetadataConfigTab<UiContentAdvisory, UiContentAdvisoryRecord> {

	/**
	 * Null until the first fetch creates the RPC proxy, then reused.
	 */
	private UiContentAdvisoryConfigServiceAsync service;

	public ContentAdvisoryConfigTab(MetadataConfigLazyView view) {
		super(view);
	}

	@Override
	protected void createController() {
		controller = new ContentAdvisoryConfigController(this);
	}

	@Override
	protected String[] getColumnHeadings() {
		return new String[] { myConstants.caColumnHeadingContentAdvisory(), myConstants.caColumnHeadingDescription() };
	}

	@Override
	protected String[] getValues(UiContentAdvisory item) {
		return new String[] { item.getContentAdvisory(), item.getDescription() };
	}

	@Override
	protected UiContentAdvisory createItem(String[] values) {
		UiContentAdvisory item = new UiContentAdvisory();
		item.setContentAdvisory(values[0]);
		// The description is copied as given, even when blank.
		item.setDescription(values[1]);
		return item;
	}

	@Override
	protected String validate(String[] values) {
		// Only the advisory text is required. A non-null return is the error shown, and null
		// accepts the values.
		if (isBlank(values[0])) {
			return myConstants.errBlankAdvisory();
		}
		return null;
	}

	@Override
	protected UiContentAdvisoryRecord createRecord(UiContentAdvisory item) {
		return new UiContentAdvisoryRecord(item);
	}

	@Override
	protected UiContentAdvisory getItem(UiContentAdvisoryRecord record) {
		return record.getItem();
	}

	@Override
	protected String getSortColumn() {
		return "contentAdvisory";
	}

	@Override
	protected void fetch(String sortColumn, boolean descending, AsyncCallback<List<UiContentAdvisory>> callback) {
		// The proxy is built by GWT.create on the first list load and kept for later loads.
		if (service == null) {
			service = (UiContentAdvisoryConfigServiceAsync) GWT.create(UiContentAdvisoryConfigService.class);
		}
		// Results and failures pass straight to the caller's callback.
		service.getAllContentAdvisories(sortColumn, descending, callback);
	}

	@Override
	public String getListHeading() {
		return myConstants.caListHeading();
	}

	@Override
	public String getCreateHeading() {
		return myConstants.caCreateHeading();
	}

	@Override
	public String getTabName() {
		return CONTENT_ADVISORY_TAB_NAME;
	}
}
