/*
 * Supplies the studio-specific hooks that EditableMetadataConfigTab overrides: the column
 * headings, the cell values of one UiStudio, building a UiStudio from entered values, validation,
 * record wrapping and fetching. A studio's values travel as a four-element String array in one
 * fixed order: display name, organization name, organization code, description. getColumnHeadings,
 * getValues and createItem must all keep that order. The studio RPC proxy is created on the first
 * fetch and kept in a field for later fetches.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.studio;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.EditableMetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigLazyView;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiStudio;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiStudioConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiStudioConfigServiceAsync;

import java.util.List;

/**
 * The studio tab of the standard fields: lists, creates and deletes studio entries.
 */
public class StudioConfigTab extends EditableMetadataConfigTab<UiStudio, UiStudioRecord> {

	/**
	 * Null until the first fetch creates it, then reused for every later fetch.
	 */
	private UiStudioConfigServiceAsync service;

	public StudioConfigTab(MetadataConfigLazyView view) {
		super(view);
	}

	@Override
	protected void createController() {
		controller = new StudioConfigController(this);
	}

	@Override
	protected String[] getColumnHeadings() {
		// The index of each heading matches the array index used by getValues and createItem, so
		// reordering one means reordering all three.
		return new String[] { myConstants.sColumnHeadingDisplayName(), myConstants.sColumnHeadingOrganizatinName(), myConstants.sColumnHeadingOrganizationCode(), myConstants.sColumnHeadingDescription() };
	}

	@Override
	protected String[] getValues(UiStudio item) {
		return new String[] { item.getDisplayName(), item.getOrganizationName(), item.getOrganizationCode(), item.getDescription() };
	}

	@Override
	protected UiStudio createItem(String[] values) {
		UiStudio item = new UiStudio();
		// The values follow the heading order, so an array shorter than four elements throws
		// ArrayIndexOutOfBoundsException at one of these reads.
		item.setDisplayName(values[0]);
		item.setOrganizationName(values[1]);
		item.setOrganizationCode(values[2]);
		item.setDescription(values[3]);
		return item;
	}

	@Override
	protected String validate(String[] values) {
		// Returns the first error message, or null when the values are acceptable. Only display
		// name and organization name are required; code and description may be blank. With both
		// required values blank, only the display name error is reported, because it is checked
		// first.
		if (isBlank(values[0])) {
			return myConstants.errBlankDisplayName();
		}
		if (isBlank(values[1])) {
			return myConstants.errBlankOrganizationName();
		}
		return null;
	}

	@Override
	protected UiStudioRecord createRecord(UiStudio item) {
		// UiStudioRecord keys the entry by its display name, so that name is what identifies a
		// studio when it is deleted.
		return new UiStudioRecord(item);
	}

	@Override
	protected UiStudio getItem(UiStudioRecord record) {
		return record.getItem();
	}

	@Override
	protected String getSortColumn() {
		return "displayName";
	}

	@Override
	protected void fetch(String sortColumn, boolean descending, AsyncCallback<List<UiStudio>> callback) {
		// GWT.create builds the async proxy only once; later fetches reuse it.
		if (service == null) {
			service = (UiStudioConfigServiceAsync) GWT.create(UiStudioConfigService.class);
		}
		// The sort column and direction are passed through unchanged, and the list reaches the
		// caller asynchronously through the callback.
		service.getAllStudios(sortColumn, descending, callback);
	}

	@Override
	public String getListHeading() {
		return myConstants.sListHeading();
	}

	@Override
	public String getCreateHeading() {
		return myConstants.sCreateHeading();
	}

	@Override
	public String getTabName() {
		return STUDIO_TAB_NAME;
	}
}
