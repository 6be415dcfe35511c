/*
 * Supplies the shared editable metadata tab with what is specific to ratings, using three columns.
 * The rating is at index 0, the rating system at 1 and the description at 2, in headings, row
 * values and form values alike. Deletes and saves go through RatingConfigController, which
 * identifies an entry by rating and rating system together, while this tab loads the list itself
 * through fetch.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.rating;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.EditableMetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigLazyView;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiRating;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiRatingConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiRatingConfigServiceAsync;

import java.util.List;

/**
 * The rating tab of the standard fields: lists, creates and deletes rating entries.
 */
public class RatingConfigTab extends EditableMetadataConfigTab<UiRating, UiRatingRecord> {

	/**
	 * Null until the first fetch creates the RPC proxy, then reused.
	 */
	private UiRatingConfigServiceAsync service;

	public RatingConfigTab(MetadataConfigLazyView view) {
		super(view);
	}

	@Override
	protected void createController() {
		controller = new RatingConfigController(this);
	}

	@Override
	protected String[] getColumnHeadings() {
		return new String[] { myConstants.rColumnHeadingRating(), myConstants.rColumnHeadingRatingSystem(), myConstants.rColumnHeadingDescription() };
	}

	@Override
	protected String[] getValues(UiRating item) {
		return new String[] { item.getRating(), item.getRatingSystem(), item.getDescription() };
	}

	@Override
	protected UiRating createItem(String[] values) {
		UiRating item = new UiRating();
		item.setRating(values[0]);
		item.setRatingSystem(values[1]);
		// The description is copied as given; only the first two values are checked.
		item.setDescription(values[2]);
		return item;
	}

	@Override
	protected String validate(String[] values) {
		// The rating is checked before the rating system, so when both are blank only the rating
		// error shows. Both are required because together they form the entry's key.
		if (isBlank(values[0])) {
			return myConstants.errBlankRating();
		}
		if (isBlank(values[1])) {
			return myConstants.errBlankRatingSystem();
		}
		return null;
	}

	@Override
	protected UiRatingRecord createRecord(UiRating item) {
		return new UiRatingRecord(item);
	}

	@Override
	protected UiRating getItem(UiRatingRecord record) {
		return record.getItem();
	}

	@Override
	protected String getSortColumn() {
		return "rating";
	}

	@Override
	protected void fetch(String sortColumn, boolean descending, AsyncCallback<List<UiRating>> callback) {
		// The proxy is built by GWT.create on the first list load and kept for later loads,
		// separate from the one RatingConfigController creates.
		if (service == null) {
			service = (UiRatingConfigServiceAsync) GWT.create(UiRatingConfigService.class);
		}
		// Results and failures pass straight to the caller's callback.
		service.getAllRatings(sortColumn, descending, callback);
	}

	@Override
	public String getListHeading() {
		return myConstants.rListHeading();
	}

	@Override
	public String getCreateHeading() {
		return myConstants.rCreateHeading();
	}

	@Override
	public String getTabName() {
		return RATING_TAB_NAME;
	}
}
