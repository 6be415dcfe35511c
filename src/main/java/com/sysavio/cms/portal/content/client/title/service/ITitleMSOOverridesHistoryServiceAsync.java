/*
 * Callback-based client side of the MSO overrides history service. One method lists the UIMSO
 * entries of a site title, and the other fetches history for a request object.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverridesHistoryRequest;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverridesHistoryResponse;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import java.util.List;

/**
 * Asynchronous twin of {@link ITitleMSOOverridesHistoryService}.
 */
public interface ITitleMSOOverridesHistoryServiceAsync {

	/**
	 * siteTitleId is a primitive long, so a null id cannot be sent.
	 */
	void getMSOs(long siteTitleId, AsyncCallback<List<UIMSO>> callback);

	void getMSOOverridesHistory(UIMSOOverridesHistoryRequest uiMSOOverridesHistoryRequest, AsyncCallback<UIMSOOverridesHistoryResponse> callback);
}
