/*
 * Synchronous GWT RPC contract for reading a title's properties as key-value pairs; the client
 * calls it through ITitlePropertyViewServiceAsync.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/title/ITitlePropertyViewService".
 */
@RemoteServiceRelativePath("service/content/title/ITitlePropertyViewService")
public interface ITitlePropertyViewService extends RemoteService {

	/**
	 * A NeptuneException thrown by the server reaches the client's onFailure, and the primitive
	 * long id can never be null.
	 */
	List<KeyValuePair> getTitlePropertiesByTitleId(long titleId) throws NeptuneException;
}
