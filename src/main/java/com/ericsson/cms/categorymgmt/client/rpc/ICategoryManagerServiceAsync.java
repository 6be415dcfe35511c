/*
 * Asynchronous GWT RPC interface that loads the category tree, deletes a category by id and checks
 * a title association by id, each answering through its AsyncCallback.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface ICategoryManagerServiceAsync
{
   public void getCategoryTree(AsyncCallback<List<UICategoryTreeNode>> pCallback);

   public void deleteCategory(Long id, AsyncCallback<Boolean> pCallback);
   
   public void isAssociatedTitleStillExists(Long id, AsyncCallback<Boolean> pCallback);
}
