/*
 * Async partner of UiContentAdvisoryConfigService under the GWT RPC naming rule: same method names
 * and arguments, plus a trailing AsyncCallback that receives the result, with void return.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiContentAdvisory;
import java.util.List;

/**
 * Asynchronous twin of {@link UiContentAdvisoryConfigService}.
 */
public interface UiContentAdvisoryConfigServiceAsync {

	void deleteContentAdvsory(final List<String> contentAdvisories, AsyncCallback<Boolean> callback);

	/**
	 * ContentAdvisoryConfigTab.fetch calls this, and its primitive boolean descending flag is
	 * boxed to Boolean.
	 */
	void getAllContentAdvisories(final String sortColumn, final Boolean descending, AsyncCallback<List<UiContentAdvisory>> callback);

	void getContentAdvisory(final String contentAdvisory, AsyncCallback<UiContentAdvisory> callback);

	void updateContentAdvisory(final UiContentAdvisory contentAdvisory, AsyncCallback<UiContentAdvisory> callback);
}
