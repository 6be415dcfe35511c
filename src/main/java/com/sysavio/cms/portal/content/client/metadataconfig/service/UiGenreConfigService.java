/*
 * Declares the GWT RPC calls that list, fetch, save and delete genre entries; each call can end in
 * NeptuneException, and the client uses UiGenreConfigServiceAsync.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiGenre;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/metadataconfig/UiGenreConfigService".
 */
@RemoteServiceRelativePath("service/content/metadataconfig/UiGenreConfigService")
public interface UiGenreConfigService extends RemoteService {

	/**
	 * Takes the genre strings to remove, which UiGenreRecord returns as keys.
	 */
	Boolean deleteGenre(List<String> genres) throws NeptuneException;

	/**
	 * Called by GenreConfigTab.fetch.
	 */
	List<UiGenre> getAllGenre(String sortColumn, Boolean descending) throws NeptuneException;

	UiGenre getGenre(String genre) throws NeptuneException;

	UiGenre updateGenre(UiGenre genre) throws NeptuneException;
}
