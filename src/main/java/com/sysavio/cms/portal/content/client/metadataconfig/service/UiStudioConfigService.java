/*
 * Declares the GWT RPC calls that list, fetch, save and delete studio entries, identified by
 * display name; each call can end in NeptuneException, and the client uses
 * UiStudioConfigServiceAsync.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiStudio;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/metadataconfig/UiStudioConfigService".
 */
@RemoteServiceRelativePath("service/content/metadataconfig/UiStudioConfigService")
public interface UiStudioConfigService extends RemoteService {

	/**
	 * Takes the display names of the studios to remove.
	 */
	Boolean deleteStuido(final List<String> displayNames) throws NeptuneException;

	List<UiStudio> getAllStudios(final String sortColumn, final Boolean descending) throws NeptuneException;

	/**
	 * Looks up one studio by display name.
	 */
	UiStudio getStudio(final String displayName) throws NeptuneException;

	UiStudio updateStudio(final UiStudio studio) throws NeptuneException;
}
