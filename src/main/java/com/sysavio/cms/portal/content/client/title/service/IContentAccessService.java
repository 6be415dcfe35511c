/*
 * A GWT RPC interface whose one method asks the server for a file's content by path and returns it
 * as a string. A failure reaches the caller as a NeptuneException.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Remote service served at "service/content/title/IContentAccessService".
 */
@RemoteServiceRelativePath("service/content/title/IContentAccessService")
public interface IContentAccessService extends RemoteService {

	String getFileContent(String filePath) throws NeptuneException;
}
