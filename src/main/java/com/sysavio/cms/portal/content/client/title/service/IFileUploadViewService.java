/*
 * A GWT RPC interface that saves a list of uploaded file names against an asset id and a title id
 * and returns an UploadedFileTitleInfo for the result. Server-side failures reach the caller as a
 * NeptuneException.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UploadedFileTitleInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/title/IFileUploadViewService".
 */
@RemoteServiceRelativePath("service/content/title/IFileUploadViewService")
public interface IFileUploadViewService extends RemoteService {

	UploadedFileTitleInfo saveUploadedFileAssets(Long assetId, Long titleId, List<String> uploadedFiles) throws NeptuneException;
}
