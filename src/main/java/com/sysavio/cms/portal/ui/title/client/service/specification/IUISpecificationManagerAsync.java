/*
 * GWT RPC async counterpart of IUISpecificationManager. Each method mirrors the synchronous method
 * of the same name, returns nothing, and takes an AsyncCallback that receives the result, or any
 * thrown exception through onFailure. GWT requires the names and parameter order to match, with
 * the callback last.
 */
package com.sysavio.cms.portal.ui.title.client.service.specification;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;

import java.util.Collection;
import java.util.List;

public interface IUISpecificationManagerAsync {
    public void getAll(AsyncCallback<List<UIAssetSpecificationListItem>> callback);
    public void getPreviewSpecs(AsyncCallback<List<UIAssetSpecificationListItem>> callback);
    public void getDefaultListItem(AsyncCallback<UIAssetSpecificationListItem> callback);
    public void getUISpecification(AsyncCallback<UIAssetSpecification> callback);
    public void getAllUISpecifications(AsyncCallback<Collection<UIAssetDefinition>> callback);
    public void getUIAssetSpecification(String name, AsyncCallback<UIAssetSpecification> callback);
}
