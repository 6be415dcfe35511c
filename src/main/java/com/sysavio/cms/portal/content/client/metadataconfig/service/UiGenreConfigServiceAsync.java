/*
 * Async partner of UiGenreConfigService under the GWT RPC naming rule: same names and arguments,
 * plus a trailing AsyncCallback for the result, returning void.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiGenre;
import java.util.List;

/**
 * Asynchronous twin of {@link UiGenreConfigService}.
 */
public interface UiGenreConfigServiceAsync {

	void deleteGenre(List<String> genres, AsyncCallback<Boolean> callback);

	/**
	 * GenreConfigTab.fetch passes its callback straight through.
	 */
	void getAllGenre(String sortColumn, Boolean descending, AsyncCallback<List<UiGenre>> callback);

	void getGenre(String genre, AsyncCallback<UiGenre> callback);

	void updateGenre(UiGenre genre, AsyncCallback<UiGenre> callback);
}
