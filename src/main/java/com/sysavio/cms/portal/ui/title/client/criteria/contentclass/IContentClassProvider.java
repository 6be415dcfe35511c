/*
 * Synchronous GWT RPC interface that fetches ContentClassInfo from the server at the given
 * relative path; failures are reported as NeptuneException.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.contentclass;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/title/contentClassProvider")
public interface IContentClassProvider extends RemoteService {

	ContentClassInfo getContentClassInfo() throws NeptuneException;
}
