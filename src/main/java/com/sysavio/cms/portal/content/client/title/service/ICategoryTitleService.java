/*
 * GWT RPC contract for linking a title to a category by name, checking whether it is linked, and
 * removing the link. titleId is a primitive long, so no call can pass a null id.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Provides support for saving and loading title association with category.
 */
@RemoteServiceRelativePath("service/content/title/ICategoryTitleService")
public interface ICategoryTitleService extends RemoteService
{
    boolean isTitleAssociated(long titleId) throws NeptuneException;
    void associateTitleAndCategory(long titleId, String categoryName) throws NeptuneException;
    void disassociateTitle(long titleId) throws NeptuneException;
}
