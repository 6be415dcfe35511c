/*
 * A GWT RPC interface that loads the activity of one title by id and returns it as a UITitle.
 * Server-side failures reach the caller as a NeptuneException.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Remote service served at "service/content/title/ITitleActivityViewService".
 */
@RemoteServiceRelativePath("service/content/title/ITitleActivityViewService")
public interface ITitleActivityViewService extends RemoteService {

	UITitle getTitleActivity(Long titleId) throws NeptuneException;
}
