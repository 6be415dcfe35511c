/*
 * Serves category data to a remote client. getCategoryTree checks the view permission, fetches
 * top-level categories from the injected local category manager, and recursively converts each one
 * into a UI tree node whose name is cut to a configured display length. That length is read from
 * UI properties on each tree request and stored in a static field that the recursive conversion
 * reads, so conversion depends on getCategoryTree having set it first. Deletion and the
 * title-existence check go straight to the same manager, and deletion failures are rewrapped as UI
 * exceptions.
 */
package com.ericsson.cms.categorymgmt.server;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService;
import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.server.util.UIPropertyReader;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CategoryManagerServiceImpl implements ICategoryManagerService, NeptuneRemoteService {
    private static final Logger logger = Logger.getLogger(CategoryManagerServiceImpl.class);

    private final ICategoryManagerLocal categoryManager = InjectionUtil.injectInstance("cms/CategoryManager/local", ICategoryManagerLocal.class);

    private static final int DEFAULT_CATEGORYNAME_LENGTH = 25;
    private static final String CATEGORYTREE_CATEGORYNAME_DISPLAY_LENGTH_KEY = "CategoryTree.CategoryName.Display.Length";
    /**
     * Static, so one value is shared by all instances. It stays 0 until the first getCategoryTree
     * call sets it.
     */
    private static int categoryNameDisplayLength = 0;

    public String getRelativePath() {
        return "service/category/categoryManagerService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    @Override
    public List<UICategoryTreeNode> getCategoryTree() throws NeptuneException {

        // The permission check runs before the manager is asked for any categories.
        NeptuneAuthorizationManager.isAuthorized(new String[] { "CategoryManager_View" });
        List<UICategoryTreeNode> tree = new ArrayList<UICategoryTreeNode>();
        List<CatCategory> topLevelCategories = categoryManager.getCategoryTree();
        // This must happen before any conversion below, because convertToUICategoryTreeNode reads
        // the static field rather than taking the length as a parameter.
        categoryNameDisplayLength = getCategoryNameDisplayLength();
        logger.debug("CategoryName Display Length: " + categoryNameDisplayLength);
        if (topLevelCategories != null) {
            for (CatCategory category : topLevelCategories) {
                // Only top-level categories without an id are skipped. Children are converted
                // without this check.
                if (category.getId() != null) {
                    tree.add(convertToUICategoryTreeNode(category));
                }
            }
        }
        return tree;
    }

    private UICategoryTreeNode convertToUICategoryTreeNode(CatCategory category) {

        UICategoryTreeNode uiNode = new UICategoryTreeNode();
        uiNode.setId(category.getId());
        String name = category.getName();
        if (!name.isEmpty()) {
            // With a length of 25, a 30-character name becomes its first 25 characters plus "...",
            // 28 in all. A name of exactly 25 characters is kept whole.
            if (name.length() > categoryNameDisplayLength){
                name = name.substring(0, categoryNameDisplayLength) + "...";
            }
        }
        uiNode.setName(name);
        // Recursion goes as deep as the category tree, and a null child list leaves the node as a
        // leaf.
        if (category.getChildren() != null) {
            for (CatCategory childCategory : category.getChildren()) {
                uiNode.addChild(convertToUICategoryTreeNode(childCategory));
            }
        }
        return uiNode;
    }

    private int getCategoryNameDisplayLength() {

        UIPropertyReader reader = new UIPropertyReader();
        String lenStr = reader.getInfo().get(CATEGORYTREE_CATEGORYNAME_DISPLAY_LENGTH_KEY);
        try {
            // A missing key gives a null lenStr, whose trim throws into the catch, as does
            // non-numeric text. "0" or "-3" parse but still yield 25 through the else branch.
            int len = Integer.parseInt(lenStr.trim());
            if (len > 0){
                return len;
            } else {
                return DEFAULT_CATEGORYNAME_LENGTH;
            }
        } catch (Exception ex) {
            return DEFAULT_CATEGORYNAME_LENGTH;
        }
    }

    @Override
    public boolean deleteCategory(Long id) throws NeptuneException, UICategoryManagerException {

        try {
            categoryManager.remove(id);
        } catch (CategoryManagerException cme) {
            // Only the message of the manager's exception is carried over to the UI exception.
            throw new UICategoryManagerException(cme.getMessage());
        }

        // Returns true whenever remove completes without throwing.
        return Boolean.TRUE;
    }

    @Override
    public Boolean isAssociatedTitleStillExists(Long associatedTitleId) throws NeptuneException {

        return categoryManager.isAssociatedTitleStillExists(associatedTitleId);
    }
}
