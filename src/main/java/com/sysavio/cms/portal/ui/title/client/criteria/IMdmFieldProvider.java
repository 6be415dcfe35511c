/*
 * Declares an RPC service, mapped to service/title/mdmFieldProvider under the module base URL,
 * that returns field results for a given last update date.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.Date;

@RemoteServiceRelativePath("service/title/mdmFieldProvider")
public interface IMdmFieldProvider extends RemoteService {
	
	public FieldProviderResults getFields (Date lastUpdateDate) throws NeptuneException;

}
