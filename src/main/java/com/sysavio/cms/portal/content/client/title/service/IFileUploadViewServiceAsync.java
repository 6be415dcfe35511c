/*
 * Callback form of the upload service: it takes the same asset id, title id and file list, and the
 * UploadedFileTitleInfo, or a failure, arrives through the AsyncCallback.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UploadedFileTitleInfo;
import java.util.List;

/**
 * Asynchronous twin of {@link IFileUploadViewService}.
 */
public interface IFileUploadViewServiceAsync {

	void saveUploadedFileAssets(Long assetId, Long titleId, List<String> uploadedFiles, AsyncCallback<UploadedFileTitleInfo> callback);
}
