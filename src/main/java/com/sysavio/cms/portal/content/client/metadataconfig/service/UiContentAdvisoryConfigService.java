/*
 * Declares the GWT RPC calls that list, fetch, save and delete content advisory entries; each call
 * can end in NeptuneException and is reached from the client through
 * UiContentAdvisoryConfigServiceAsync.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiContentAdvisory;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/metadataconfig/UiContentAdvisoryConfigService".
 */
@RemoteServiceRelativePath("service/content/metadataconfig/UiContentAdvisoryConfigService")
public interface UiContentAdvisoryConfigService extends RemoteService {

	/**
	 * Takes the content advisory strings to remove, which UiContentAdvisoryRecord returns as keys.
	 */
	Boolean deleteContentAdvsory(final List<String> contentAdvisories) throws NeptuneException;

	List<UiContentAdvisory> getAllContentAdvisories(final String sortColumn, final Boolean descending) throws NeptuneException;

	UiContentAdvisory getContentAdvisory(final String contentAdvisory) throws NeptuneException;

	/**
	 * ContentAdvisoryConfigTab builds the item it sends from index 0 and 1 of its form values.
	 */
	UiContentAdvisory updateContentAdvisory(final UiContentAdvisory contentAdvisory) throws NeptuneException;
}
