/*
 * Asynchronous twin of SpecificationService; the UiTable or the failure arrives through the
 * callback rather than as a return value.
 */
package com.sysavio.cms.portal.content.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UiTable;

public interface SpecificationServiceAsync {
    void getTable(String specId, String tableId, AsyncCallback<UiTable> callback);
}
