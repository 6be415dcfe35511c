/*
 * Callback form of IUISpecificationManager that client code calls. Each method mirrors one there,
 * returns nothing, and passes the result or the raised exception to the callback once the server
 * call finishes.
 */
package com.sysavio.cms.portal.ui.title.client.service.specification;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;

import java.util.List;

public interface IUISpecificationManagerAsync {
    
    void getAll(AsyncCallback<List<UIAssetSpecificationListItem>> callback);
    
    void getDefaultListItem(AsyncCallback<UIAssetSpecificationListItem> callback);
    
    void getDefault(AsyncCallback<UIAssetSpecification> callback);
    
    void get(String name, AsyncCallback<UIAssetSpecification> callback);

}
