/*
 * GWT RPC contract for reading the category tree, deleting a category by id, and asking about a
 * title id.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Category tree and delete service.
 */
@RemoteServiceRelativePath("service/category/categoryManagerService")
public interface ICategoryManagerService extends RemoteService {

    /**
     * Each returned node carries its sub-categories in getChildren, so the list holds the tree's
     * top nodes.
     */
    public List<UICategoryTreeNode> getCategoryTree() throws NeptuneException;

    public boolean deleteCategory(Long id) throws NeptuneException, UICategoryManagerException;

    public Boolean isAssociatedTitleStillExists(Long associatedTitleId) throws NeptuneException;
}
