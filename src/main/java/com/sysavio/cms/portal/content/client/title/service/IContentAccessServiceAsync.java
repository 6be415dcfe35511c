/*
 * Callback form of the content service: the file's string, or the error, arrives through the
 * AsyncCallback.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Asynchronous twin of {@link IContentAccessService}.
 */
public interface IContentAccessServiceAsync {

	void getFileContent(String filePath, AsyncCallback<String> callback);
}
