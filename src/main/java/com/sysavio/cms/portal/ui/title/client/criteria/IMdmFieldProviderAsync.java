/*
 * Async form of IMdmFieldProvider, where the results or any failure reach the callback.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;

public interface IMdmFieldProviderAsync {

	public void getFields(Date lastUpdateDate, AsyncCallback<FieldProviderResults> callback);

}
