package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.MatchedItemTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.XmlTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.Iterator;
import java.util.List;

/**
 * Displays a popup containing a tree of available xpaths. Table fields are selected from this list and added to the normalization action
 * box. Besides the non-matched fields, the tree holds a 'matched' node whose children are added and removed by the action box.
 */
public class NormalizationActionXmlSelection extends PopupContainer implements ClickHandler, SelectionHandler<TreeItem> {

    private static final String PACKAGE = "PACKAGE";
    private TreeWidget tree;
    private NormalizationActionBox actionBox;
    private TreeItem matchedItem;
    /**
     * Static, so one list is built from the specification and reused by every instance while it is
     * non-empty.
     */
    private static List<TreeItem> nonMatchedTreeItem;

    /**
     * Static: the tree that currently holds the shared non-matched items. An item sits in one tree
     * at a time, so opening another instance moves them there.
     */
    private static TreeWidget lastActiveTree;

    private TitleConstants titleConstants = GWT.create(TitleConstants.class);

    private TreeItem selectedItem;

    private ScrollContainer sc;
    private Timer timer;
    /**
     * Scroll offset saved on mouse down and restored by the timer.
     */
    private int currentPosition = 0;

    public NormalizationActionXmlSelection(NormalizationActionBox actionBox) {
        this.actionBox = actionBox;
        tree = new TreeWidget();
        tree.addSelectionHandler(this);

        // add the 'matched' attributes which is the first top level tree node
        matchedItem = new TreeItem(titleConstants.matched());
        // Added before the shared items, so the matched node stays the first top-level item.
        tree.addItem(matchedItem);

        // get the titles non-matched attributes
        if (nonMatchedTreeItem == null || nonMatchedTreeItem.isEmpty()) {
            UIAssetSpecification spec = RulesComponent.getInstance().getSpecification();
            nonMatchedTreeItem = TreeCreator.populateTree(spec);
        }

        sc = new ScrollContainer();
        sc.setSize("250px", "200px");
        sc.add(tree);
        timer = new Timer() {
            public void run() {
                sc.setScrollPosition(currentPosition);
            }
        };
        addScrollHack();
        add(sc);

    }

    /*
     * Hack to prevent tree auto-scrolling: restores the scroll position shortly after a click
     */
    private void addScrollHack() {
        tree.addMouseDownHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                currentPosition = sc.getScrollPosition();
            }
        });
        tree.addMouseUpHandler(new MouseUpHandler() {
            @Override
            public void onMouseUp(MouseUpEvent event) {
                // Restores the saved position 5 ms after mouse up, so it takes effect after the
                // tree reacts to the click.
                timer.schedule(5);
            }
        });

    }

    /**
     * Sets the last selected xpath from the tree. If this is a matched tree box xpath then an additional parameter is needed (The matched
     * box root xpath) to make the xpath selection unique.
     * 
     * @param rootxpath may be null - use only for matched box selections
     * @param forMatched - flag to indicate if this item is for matched box or not
     */
    public void setFieldItem(String assetType, String xpath, String rootxpath, boolean forMatched) {
        if (forMatched) {
            selectedItem = findMatchedFieldItem(assetType, rootxpath, xpath);
        } else {
            selectedItem = findNonMatchedItem(assetType, xpath);
        }
        // Both finders return null when nothing matches, and this line dereferences the result, so
        // the xpath must exist in the searched tree.
        actionBox.updateFields((XmlTreeObject)selectedItem.getUserObject());
    }

    /**
     * Convenience method. External objects do not need to know if this selected item is belongs to 'matched' or not.
     */
    public void setFieldItem(String assetType, String xpath) {
        setFieldItem(assetType, xpath, null, false);
    }

    /**
     * Returns the tree item matching the xpath and assetype by searching through the entire tree from the given root node
     */
    private TreeItem findFieldItem(TreeItem root, String assetType, String xpath) {
        // Depth-first search returning the first match. Every visited item must carry an
        // XmlTreeObject.
        XmlTreeObject rootObj = (XmlTreeObject)root.getUserObject();
        if (rootObj.getAssetType().equals(assetType) && rootObj.getXpath().equals(xpath)) {
            return root;
        } else {
            for (int i = 0; i < root.getChildCount(); i++) {
                TreeItem item = findFieldItem(root.getChild(i), assetType, xpath);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Finds an item in the non-matched tree
     */
    private TreeItem findNonMatchedItem(String assetType, String xpath) {
        // Searches the shared cached items, even while they are attached to another instance's
        // tree.
        for (TreeItem item : nonMatchedTreeItem) {
            TreeItem foundItem = findFieldItem(item, assetType, xpath);
            if (foundItem != null) {
                return foundItem;
            }
        }
        return null;
    }

    /**
     * Uses the tree object to ask for field
     * 
     * @param treeObject
     */
    public void setFieldItem(XmlTreeObject treeObject) {
        if (treeObject instanceof MatchedItemTreeObject) {
            MatchedItemTreeObject mto = (MatchedItemTreeObject)treeObject;
            // Matched items are told apart by the xpath of their box root, since one field can
            // appear under several boxes.
            setFieldItem(mto.getAssetType(), mto.getXpath(), mto.getParent().getXpath(), true);
        } else {
            setFieldItem(treeObject.getAssetType(), treeObject.getXpath());
        }
    }

    /**
     * Returns the tree item matching the xpath and assetype below the matched box with the given root xpath
     */
    private TreeItem findMatchedFieldItem(String assetType, String rootxpath, String xpath) {
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            // Children of the matched node are expected to hold MatchedItemTreeObject; any other
            // type fails this cast.
            MatchedItemTreeObject treeObj = (MatchedItemTreeObject)matchedItem.getChild(i).getUserObject();
            // are we looking at an item in the same box?
            if (treeObj.getXpath().equals(rootxpath)) {
                TreeItem item = findFieldItem(matchedItem.getChild(i), assetType, xpath);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    private void expandParents(TreeItem item) {
        if (item.getParentItem() != null) {
            TreeItem p = item.getParentItem();
            // Opens every ancestor up to the root so the selected item is visible.
            p.setState(true);
            expandParents(p);
        }
    }

    /**
     * Ensures that the tree is collapsed when it is opened
     */
    private void collapseTree() {
        for (int i = 0; i < tree.getItemCount(); i++) {
            collapseTreeItem(tree.getItem(i));
        }
    }

    private void collapseTreeItem(TreeItem item) {
        // Only open items are recursed into; closed subtrees keep their children's state.
        if (item.getState() == true) {
            item.setState(false);
            for (int i = 0; i < item.getChildCount(); i++) {
                collapseTreeItem(item.getChild(i));
            }
        }
    }

    /**
     * Pass the parent only (matched tree item) and add the 'stubbed' item
     * 
     * @param item
     */
    public void addMatchedItemToTree(TreeItem item) {
        XmlTreeObject fieldObject = (XmlTreeObject)item.getUserObject();
        // check to see if it exists first
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            // Duplicates are found by equals on the user object, so adding the same field twice
            // yields one stub.
            if (matchedItem.getChild(i).getUserObject().equals(fieldObject)) {
                return;
            }
        }
        // A clone is added, not the passed item itself.
        TreeItem stub = TreeCreator.cloneMatchedItemRootAssetType(item);
        matchedItem.addItem(stub);
    }

    public void removeMatchedItemFromTree(XmlTreeObject fieldObject) {
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            if (matchedItem.getChild(i).getUserObject().equals(fieldObject)) {
                matchedItem.removeItem(matchedItem.getChild(i));
                // Only the first equal child is removed.
                break;
            }
        }
    }

    @Override
    /**
     * Only one active tree is allowed; the non-matched items are a shared cached list
     */
    public void onClick(ClickEvent event) {
        // TreeWidget can be attached to only one parent at a time
        // so we only check to see if this tree was the last added
        boolean addItems = lastActiveTree == null || lastActiveTree != tree; // lastActiveTree == null for initial load only

        // Re-adding moves the shared items into this tree, then the tree is collapsed and the
        // previous selection reopened.
        if (addItems) {
            for (TreeItem item : nonMatchedTreeItem) {
                tree.addItem(item);
            }
            collapseTree();
            if (selectedItem != null) {
                tree.setSelectedItem(selectedItem);
                expandParents(selectedItem);
            }
            lastActiveTree = tree;
        }

        final Widget widget = (Widget)event.getSource();
        setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            @Override
            public void setPosition(int offsetWidth, int offsetHeight) {
                // Placed at the clicked widget's top-left corner; the popup's own size is not
                // used.
                setPopupPosition(widget.getAbsoluteLeft(), widget.getAbsoluteTop());
            }
        });
        actionBox.getRule().clearWarningMessages();
    }

    /**
     * When the user selects a node - we call the action box method that updates the currently selected fields.
     */
    public void onSelection(SelectionEvent<TreeItem> event) {
        TreeItem item = event.getSelectedItem();
        // Items without a user object, such as the matched root node, ignore selection.
        if (((XmlTreeObject)item.getUserObject()) == null) {
            return;
        }
        String assetType = ((XmlTreeObject)item.getUserObject()).getAssetType();
        String xpath = ((XmlTreeObject)item.getUserObject()).getXpath();

        // The package node itself (asset type and xpath both package, in any case) cannot be selected
        if (assetType.equalsIgnoreCase(PACKAGE) && xpath.equalsIgnoreCase(PACKAGE)) {
            return;
        }

        selectedItem = item;
        selectedItem.setState(true);
        selectedItem.setSelected(true);
        actionBox.updateFields((XmlTreeObject)item.getUserObject());
        hide();
    }

    public XmlTreeObject getCurrentSelected() {
        if (selectedItem != null) {
            return (XmlTreeObject)selectedItem.getUserObject();
        }
        return null;
    }

    /**
     * Only valid if this is a 'matched' box
     */
    public XmlTreeObject getCurrentSelectedParent() {
        XmlTreeObject currSelected = getCurrentSelected();
        if (currSelected instanceof MatchedItemTreeObject) {
            // Null when nothing is selected or the selection is not a matched item.
            return ((MatchedItemTreeObject)currSelected).getParent();
        }
        return null;
    }
}
