/*
 * Callback form of the image editor service: one call fetches the editor settings and the other
 * sends a SaveImageRequest.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UIImageEditor;

/**
 * Asynchronous twin of {@link ImageEditorService}.
 */
public interface ImageEditorServiceAsync
{
	public void getSettings(AsyncCallback<UIImageEditor> callback);

	/**
	 * Success arrives as onSuccess with null.
	 */
	public void saveImage(SaveImageRequest saveImageRequest, AsyncCallback<Void> callback);
}
