/*
 * Asynchronous client twin of SpecificationService; the UiTable for the type arrives through the
 * callback.
 */
package com.sysavio.cms.portal.content.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UiTable;

public interface SpecificationServiceAsync {
	public void getTable( String type, AsyncCallback<UiTable> callback );
}
