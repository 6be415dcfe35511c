/*
 * Callback twin of ICategoryTitleService: results arrive as Boolean or Void, and a thrown
 * NeptuneException reaches onFailure.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ICategoryTitleServiceAsync
{
    void isTitleAssociated(long titleId, AsyncCallback<Boolean> async);
    void associateTitleAndCategory(long titleId, String taskCategory, AsyncCallback<Void> async);
    void disassociateTitle(long titleId, AsyncCallback<Void> async);
}
