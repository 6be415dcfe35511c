/*
 * Async partner of UiStudioConfigService under the GWT RPC naming rule: same names and arguments,
 * plus a trailing AsyncCallback for the result, returning void.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiStudio;
import java.util.List;

/**
 * Asynchronous twin of {@link UiStudioConfigService}.
 */
public interface UiStudioConfigServiceAsync {

	/**
	 * Keeps the same method name as the sync interface, which GWT RPC needs to pair the two.
	 */
	void deleteStuido(final List<String> displayNames, AsyncCallback<Boolean> callback);

	void getAllStudios(final String sortColumn, final Boolean descending, AsyncCallback<List<UiStudio>> callback);

	void getStudio(final String displayName, AsyncCallback<UiStudio> callback);

	void updateStudio(final UiStudio studio, AsyncCallback<UiStudio> callback);
}
