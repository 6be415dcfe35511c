/*
 * Declares the GWT RPC calls that list, fetch, save and delete ratings, where an entry is
 * identified by rating and rating system together; the client uses UiRatingConfigServiceAsync.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiRating;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;
import java.util.Map;

/**
 * Remote service served at "service/content/metadataconfig/UiRatingConfigService".
 */
@RemoteServiceRelativePath("service/content/metadataconfig/UiRatingConfigService")
public interface UiRatingConfigService extends RemoteService {

	/**
	 * RatingConfigController fills this map with the rating as key and the rating system as value,
	 * so one call holds at most one system per rating.
	 */
	Boolean deleteRating(final Map<String, String> ratings) throws NeptuneException;

	List<UiRating> getAllRatings(final String sortColumn, final Boolean descending) throws NeptuneException;

	UiRating getRating(final String rating, final String ratingSystem) throws NeptuneException;

	UiRating updateRating(final UiRating rating) throws NeptuneException;
}
