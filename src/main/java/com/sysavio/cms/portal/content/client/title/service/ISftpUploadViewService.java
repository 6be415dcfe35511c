package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UISftpUpload;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/content/title/ISftpUploadViewService")
public interface ISftpUploadViewService extends RemoteService
{
	/**
	 * Gets initial data for SFTP Upload page.
	 *
	 * @param settingsName the portal settings parameter name
	 * @return object with data for SFTP Upload page
	 */
	public UISftpUpload getSettings(String settingsName) throws NeptuneException;
	/**
	 * The site id is a Long here, while the UI site models hold Integer, so callers must convert.
	 * Nothing in the signature rejects a null or empty path list.
	 */
	public void saveUploadedFileAssets(Long titleId, Long siteId, List<String> filePaths) throws NeptuneException;
}
