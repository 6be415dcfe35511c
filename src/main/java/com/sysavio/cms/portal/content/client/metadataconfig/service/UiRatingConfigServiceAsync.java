/*
 * Async partner of UiRatingConfigService under the GWT RPC naming rule: same names and arguments,
 * plus a trailing AsyncCallback for the result, returning void.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiRating;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous twin of {@link UiRatingConfigService}.
 */
public interface UiRatingConfigServiceAsync {

	/**
	 * RatingConfigController chains these calls, sending the next map from the success callback.
	 */
	void deleteRating(final Map<String, String> ratings, AsyncCallback<Boolean> callback);

	void getAllRatings(final String sortColumn, final Boolean descending, AsyncCallback<List<UiRating>> callback);

	void getRating(final String rating, final String ratingSystem, AsyncCallback<UiRating> callback);

	void updateRating(final UiRating rating, AsyncCallback<UiRating> callback);
}
