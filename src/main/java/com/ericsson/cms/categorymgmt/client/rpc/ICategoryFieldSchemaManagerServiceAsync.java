/*
 * Asynchronous GWT RPC interface for category schemas and nodes. Each method returns void and
 * hands its result, or its failure, to the AsyncCallback passed last. The methods fetch field
 * schemas, load a node by id, save a node and get a default node for a parent id.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchema;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface ICategoryFieldSchemaManagerServiceAsync
{
   public void getCategoryFieldSchema(AsyncCallback<List<UICategoryFieldSchema>> pCallback);

   public void getUICategoryNode(Long pNodeId, AsyncCallback<UICategoryNode> pCallback);

   public void saveCategory(UICategoryNode node, boolean update, AsyncCallback<Long> pCallback);
   
   public void getDefaultUICategory( Long parentId, AsyncCallback<UICategoryNode> pCallback );

}
