/*
 * Callback form of the activity service: the UITitle, or the error, arrives through the
 * AsyncCallback.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UITitle;

/**
 * Asynchronous twin of {@link ITitleActivityViewService}.
 */
public interface ITitleActivityViewServiceAsync {

	void getTitleActivity(Long titleId, AsyncCallback<UITitle> callback);
}
