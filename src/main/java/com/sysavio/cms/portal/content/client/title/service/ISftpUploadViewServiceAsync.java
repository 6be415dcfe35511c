/*
 * Callback form of ISftpUploadViewService: getSettings fetches settings by parameter name, and
 * saveUploadedFileAssets sends file paths for a title and site.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UISftpUpload;

import java.util.List;

public interface ISftpUploadViewServiceAsync
{
	void getSettings(String settingsName, AsyncCallback<UISftpUpload> async);
	void saveUploadedFileAssets(Long titleId, Long siteId, List<String> filePaths, AsyncCallback<Void> async);
}
