/*
 * A GWT RPC interface with two calls: list the MSOs for a site title, and fetch MSO override
 * history for a request object that describes what to return. Both methods report server-side
 * failures as a NeptuneException.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverridesHistoryRequest;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverridesHistoryResponse;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/title/ITitleMSOOverridesHistoryService".
 */
@RemoteServiceRelativePath("service/content/title/ITitleMSOOverridesHistoryService")
public interface ITitleMSOOverridesHistoryService extends RemoteService {

	/**
	 * Takes a primitive long, so a null site title id cannot be sent, unlike the boxed Long ids
	 * the other services take.
	 */
	List<UIMSO> getMSOs(long siteTitleId) throws NeptuneException;

	UIMSOOverridesHistoryResponse getMSOOverridesHistory(UIMSOOverridesHistoryRequest uiMSOOverridesHistoryRequest) throws NeptuneException;
}
