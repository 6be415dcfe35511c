package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UIImageEditor;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The path resolves against the module base URL and must match the server mapping.
 */
@RemoteServiceRelativePath("service/content/title/ImageEditorService")
public interface ImageEditorService extends RemoteService
{

	/**
	 * Gets initial data for Image Editor page.
	 *
	 * @return object with data for Image Editor page
	 */
	public UIImageEditor getSettings() throws NeptuneException;

	/**
	 * SaveImageRequest crosses the wire, so it must stay GWT-serializable.
	 */
	public void saveImage(SaveImageRequest saveImageRequest) throws NeptuneException;

}
