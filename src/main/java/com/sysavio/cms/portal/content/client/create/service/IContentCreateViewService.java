/*
 * GWT RPC contract for the content create view. The server returns the partners with their content
 * classes, a category variant of that data, and the metadata of one partner's content class.
 * Failures arrive as NeptuneException.
 */
package com.sysavio.cms.portal.content.client.create.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
import com.sysavio.cms.portal.content.client.create.model.ContentCreateData;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath(IContentCreateViewService.RELATIVE_PATH)
public interface IContentCreateViewService extends RemoteService
{
	/**
	 * The annotation joins this path to the module base URL, so the server's servlet mapping must
	 * use the same path.
	 */
	public static final String	RELATIVE_PATH	=	"service/content/create/IContentCreateViewService";

	public ContentCreateData getContentCreateData() throws NeptuneException;
	
	public ContentCreateData getCategoryContentCreateData() throws NeptuneException;


	/**
	 * The metadata (field defaults and restrictions) of the content class for the partner, for a
	 * title created under them.
	 */
	public UIContentClassMetadata getContentClassMetadata(long partnerId, long contentClassId) throws NeptuneException;
}
