/*
 * GWT RPC contract for the category detail screen. It reads the enabled schema fields, reads one
 * category or a fresh node to create below a parent, and saves a node.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchema;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Category metadata schema, and reading and saving a category with its metadata.
 */
@RemoteServiceRelativePath("service/category/categoryFieldSchemaManagerService")
public interface ICategoryFieldSchemaManagerService extends RemoteService {

    public List<UICategoryFieldSchema> getCategoryFieldSchema() throws NeptuneException;

    public UICategoryNode getUICategoryNode(Long pNodeId) throws NeptuneException;

    /**
     * When update is true, the category with the node's id is changed; otherwise a category is
     * created below the node's parent. The returned value is the category's id.
     */
    public Long saveCategory(UICategoryNode node, boolean update) throws NeptuneException, UICategoryManagerException;

    public UICategoryNode getDefaultUICategory(Long parentId) throws NeptuneException;
}
