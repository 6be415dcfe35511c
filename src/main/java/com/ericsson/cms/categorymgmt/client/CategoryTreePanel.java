/*
 * Builds a Tree widget from the server's category list below a root item whose user object is
 * ROOT_ID. Every other item's user object is its category id. refresh reloads the whole tree and
 * then calls select to mark an id. A selection made by the user goes to the detail panel's
 * showCategory, while select mutes that handler through the notifying flag so the tree and the
 * detail panel do not call each other in a loop. The constructor starts a load before
 * setDetailView can be called, so an early failure goes unreported.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.i18n.CategoryConstantsWrapper;
import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.ericsson.cms.categorymgmt.client.model.UIConstants;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.Iterator;
import java.util.List;

/**
 * The category tree; the root stands for the tree itself (id 0). Selecting a category shows it in
 * the detail panel.
 */
public class CategoryTreePanel extends Composite {

    private static final CategoryConstantsWrapper constants = new CategoryConstantsWrapper();

    /** Id of the root category. */
    public static final Long ROOT_ID = Long.valueOf(0);

    private final ICategoryManagerServiceAsync service = GWT.create(ICategoryManagerService.class);

    private final NeptuneSecurity security;

    private final Tree tree;

    private CategoryDetailPanel detailView;

    /**
     * False only while select sets the selection, so that the selection event the tree raises is
     * ignored.
     */
    private boolean notifying = true;

    public CategoryTreePanel(NeptuneSecurity security, Tree.Resources images) {
        this.security = security;
        tree = new Tree(images);
        tree.addStyleName(UIConstants.STYLE_CATEGORYTREE_BORDER);
        tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            @Override
            public void onSelection(SelectionEvent<TreeItem> event) {
                if (notifying && detailView != null) {
                    detailView.showCategory((Long) event.getSelectedItem().getUserObject());
                }
            }
        });
        initWidget(tree);
        // The first load marks nothing.
        refresh(null);
    }

    public NeptuneSecurity getSecurity() {
        return security;
    }

    public void setDetailView(CategoryDetailPanel detailView) {
        this.detailView = detailView;
    }

    public Iterator<TreeItem> treeItemIterator() {
        return tree.treeItemIterator();
    }

    /**
     * Reads the tree again from the server and marks the given category (without showing it again).
     */
    public void refresh(final Long selectedId) {
        service.getCategoryTree(new NeptuneAsyncCallback<List<UICategoryTreeNode>>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                if (detailView != null) {
                    detailView.showError(caught.getMessage());
                }
            }

            @Override
            public void onNeptuneSuccess(List<UICategoryTreeNode> result) {
                // The tree is rebuilt from scratch, so earlier open and closed states are lost.
                // Only the path to the selected item is reopened.
                tree.clear();
                TreeItem root = new TreeItem();
                root.setText(constants.labelCategoryTreeRoot());
                root.setUserObject(ROOT_ID);
                for (UICategoryTreeNode node : result) {
                    root.addItem(toItem(node));
                }
                tree.addItem(root);
                // The root is opened so the top-level categories are visible.
                root.setState(true);
                select(selectedId);
            }
        });
    }

    /**
     * Marks the category in the tree, opening its parents, without showing it again.
     */
    public void select(Long id) {
        // A null id marks nothing. An id that is not in the tree leaves the selection as it was.
        if (id == null) {
            return;
        }
        Iterator<TreeItem> items = tree.treeItemIterator();
        while (items.hasNext()) {
            TreeItem item = items.next();
            if (id.equals(item.getUserObject())) {
                // Opens every ancestor so the marked item is visible.
                for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
                    parent.setState(true);
                }
                notifying = false;
                tree.setSelectedItem(item);
                notifying = true;
                return;
            }
        }
    }

    /**
     * Copies the node and its descendants recursively. Children are iterated directly, so a leaf
     * must carry an empty list rather than null.
     */
    private TreeItem toItem(UICategoryTreeNode node) {
        TreeItem item = new TreeItem();
        item.setText(node.getName());
        item.setUserObject(node.getId());
        for (UICategoryTreeNode child : node.getChildren()) {
            item.addItem(toItem(child));
        }
        return item;
    }
}
