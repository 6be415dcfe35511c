/*
 * GWT RPC contract for reading asset specifications: the list of all of them, the default one as a
 * list item or in full, and one by name. Server-side errors reach the caller as NeptuneException.
 */
package com.sysavio.cms.portal.ui.title.client.service.specification;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Path of the servlet, relative to the GWT module base URL, that the generated client proxy for
 * this interface sends its calls to.
 */
@RemoteServiceRelativePath("service/title/specification/IUISpecificationManager")
public interface IUISpecificationManager extends RemoteService {

    List<UIAssetSpecificationListItem> getAll() throws NeptuneException;
    
    UIAssetSpecificationListItem getDefaultListItem() throws NeptuneException;
    
    UIAssetSpecification getDefault() throws NeptuneException;
    
    UIAssetSpecification get(String name) throws NeptuneException;
    
}
