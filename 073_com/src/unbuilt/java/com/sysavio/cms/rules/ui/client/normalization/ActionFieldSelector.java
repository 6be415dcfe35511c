/*
 * A popup field picker for rule actions, opened through `onClickHelper` from a click handler. It
 * shows a tree whose first node groups "matched" entries built from the provider's variables; the
 * caller's non-matched items follow it. The first open builds the tree. Each later open brings the
 * matched branch in line with the provider's current variables, finds the previously chosen field
 * again and shows the popup at the clicked widget. Picks made in the tree or in the search box are
 * checked against the subclass's criteria type and mode, then re-fired as a `SelectionEvent` of
 * `IFieldTreeObject`. A static `lastActiveTree` records which selector last took shared
 * non-matched items, so they are added again and collapsed when another selector opens.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.ItemSelectableHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeSearcher;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class ActionFieldSelector
    extends PopupContainer
    implements HasSelectionHandlers<IFieldTreeObject>, ClickHandler, SelectionHandler<TreeItem> {

    /**
     * Null until the first `onClickHelper` call, which uses the null as its signal to build the
     * tree and popup.
     */
    protected TreeWidget tree;
    /**
     * Node form of the current choice; null whenever only `selectedObject` is known, and then it
     * is looked up again on the next open.
     */
    protected TreeItem selectedItem;
    protected IFieldTreeObject selectedObject;
    private ScrollContainer sc;
    private Timer timer;
    protected TitleConstants titleConstants = GWT.create(TitleConstants.class);
    private int currentPosition = 0; // scroll position saved on mouse down and restored after mouse up
    private TreeSearcher srchBox;
    protected IMatchedItemProvider matchedItemProvider;
    /**
     * Static and shared by every selector: the tree that last received the shared non-matched
     * items, or null after `clearCache`.
     */
    private static TreeWidget lastActiveTree;

    public ActionFieldSelector(IMatchedItemProvider matchedItemProvider) {
        this.matchedItemProvider = matchedItemProvider;
    }

    /**
     * After this the next shared open treats its tree as not active, so it adds the shared items
     * again and collapses them.
     */
    public static void clearCache() {
        lastActiveTree = null;
    }

    /**
     * Returns the parent only for a matched entry; a plain field or no selection gives null.
     */
    public IFieldTreeObject getSelectedFieldParent() {
        IFieldTreeObject currSelected = getSelectedField();
        if (currSelected instanceof MatchedItemTreeObj) {
            return ((MatchedItemTreeObj)currSelected).getParent();
        }
        return null;
    }

    public IFieldTreeObject getSelectedField() {
        return selectedObject;
    }

    public boolean isMatchedItem() {
        return getSelectedField() instanceof MatchedItemTreeObj;
    }

    /**
     * Clearing `selectedItem` makes the next `onClickHelper` search the tree for a node matching
     * this object.
     */
    public void setFieldItem(IFieldTreeObject treeObject) {
        selectedObject = treeObject;
        selectedItem = null;
    }

    /**
     * Collapses every top-level item and, through `collapseTreeItem`, their expanded descendants.
     */
    protected void collapseTree() {
        for (int i = 0; i < tree.getItemCount(); i++) {
            collapseTreeItem(tree.getItem(i));
        }
    }

    /**
     * Recursion only enters items that are open, so children under an already closed item keep
     * whatever state they had.
     */
    protected void collapseTreeItem(TreeItem item) {
        if (item.getState()) {
            item.setState(false);
            for (int i = 0; i < item.getChildCount(); i++) {
                collapseTreeItem(item.getChild(i));
            }
        }
    }

    /**
     * Sets up `tree`, `srchBox`, `sc` and `timer`, all of which later methods use without null
     * checks; `onClickHelper` calls this once.
     */
    protected void initializeTree() {
        setAutoHideEnabled(true);
        tree = new TreeWidget();
        srchBox = new TreeSearcher(tree, new TreeSearchHandler(), new ActionItemSelectableHandler());
        tree.addSelectionHandler(this);
        sc = new ScrollContainer();
        sc.setSize("300px", "250px");
        sc.add(tree);
        // Puts back the scroll position recorded on mouse down; it is scheduled by the mouse-up
        // handler.
        timer = new com.google.gwt.user.client.Timer() {
            @Override
            public void run() {
                sc.setScrollPosition(currentPosition);
            }
        };
        addScrollHack();

        VerticalPanel container = new VerticalPanel();
        container.add(sc);
        container.add(srchBox);
        setWidget(container);
    }

    /**
     * A null object, for example a node without a user object, counts as invalid, as does a field
     * that doesn't support this selector's type and mode.
     */
    protected boolean isInvalidFieldSelection(IFieldTreeObject fieldTree) {
        return fieldTree == null || !fieldTree.supportsCriteriaType(getCriteriaType(), getCriteriaMode());
    }

    /**
     * Records the scroll offset on mouse down and restores it 5 ms after mouse up, so any scroll
     * jump caused by clicking a tree item is undone.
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
                timer.schedule(5);
            }
        });
    }

    /**
     * Searches each root depth-first in list order and returns the first hit, or null if none
     * matches.
     */
    protected TreeItem findNonMatchedItem(String assetType, String xpath, UIFieldType fieldType, List<TreeItem> treeItems) {
        for (TreeItem item : treeItems) {
            TreeItem foundItem = findFieldItem(item, assetType, xpath, fieldType);
            if (foundItem != null) return foundItem;
        }
        return null;
    }

    /**
     * Pre-order search: the node is tested before its children. Nodes without a user object are
     * not matched but their children are still searched. All three of field type, asset type and
     * field must be equal.
     */
    private TreeItem findFieldItem(TreeItem root, String assetType, String xpath, UIFieldType fieldType) {
        IFieldTreeObject rootObj = (IFieldTreeObject) root.getUserObject();
        if (
            rootObj != null &&
                rootObj.getFieldType().equals(fieldType) &&
                rootObj.getAssetType().equals(assetType) &&
                rootObj.getField().equals(xpath)
            ) {
            return root;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            TreeItem item = findFieldItem(root.getChild(i), assetType, xpath, fieldType);
            if (item != null) return item;
        }
        return null;
    }

    /**
     * Builds a new header node with one child per provider variable, in the iteration order of
     * `getVariables`.
     */
    protected TreeItem getMatchedItems() {
        TreeItem matchedItem = new TreeItem(titleConstants.matched());
        MatchedItemIterator iterator = getMatchedItemTreeObj();
        while (iterator.hasNext()) {
            matchedItem.addItem(TreeCreator.convertToTreeItem(iterator.next(), getCriteriaType(), getCriteriaMode()));
        }
        return matchedItem;
    }

    /**
     * Creates a fresh iterator on every call, so each pass starts from the first variable.
     */
    protected MatchedItemIterator getMatchedItemTreeObj() {
        return new MatchedItemIterator(matchedItemProvider.getVariables());
    }

    /**
     * Finds the matched root whose asset type and field equal the selected entry's parent, then
     * searches inside that root. A parent field that is non-empty and doesn't start with "/" is
     * used as the asset path with an empty field. For example, field "Title" gives a search for a
     * root with asset type "Title" and field "", while "/a/b" is used unchanged.
     */
    protected TreeItem findMatchedFieldItem(TreeItem matchedItem, MatchedItemTreeObj matchedObj) {
        String rootxpath = matchedObj.getParent().getField();
        String rootAssetPath = matchedObj.getParent().getAssetType();
        String assetType = matchedObj.getAssetType();
        String xpath = matchedObj.getField();
        if (!rootxpath.isEmpty() && !rootxpath.startsWith("/")) {
            rootAssetPath = rootxpath;
            rootxpath = "";
        }
        UIFieldType fieldType = matchedObj.getFieldType();
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            // Every child of the matched header is assumed to carry a `MatchedItemTreeObj`.
            MatchedItemTreeObj treeObj = (MatchedItemTreeObj) matchedItem.getChild(i).getUserObject();
            String miField = treeObj.getField();
            String miAssetType = treeObj.getAssetType();
            if (miAssetType.equals(rootAssetPath) && miField.equals(rootxpath)) {
                TreeItem item = findFieldItem(matchedItem.getChild(i), assetType, xpath, fieldType);
                if (item != null) return item;
            }
        }
        return null;
    }

    /**
     * Makes a node for a variable that appeared after the tree was built; a null result is
     * skipped.
     */
    protected abstract TreeItem getTreeItem(IFieldTreeObject treeObject);

    /**
     * `nonMatchedTreeItem` must keep the same items between calls. With `nonMatchedAreShared` set,
     * those items may also sit in other selectors' trees.
     */
    protected void onClickHelper(ClickEvent event, List<TreeItem> nonMatchedTreeItem, boolean nonMatchedAreShared) {

        TreeItem matchedItem = null;

        // On the first open the matched header is added first, so it sits at index 0, which the
        // else branch relies on.
        if (tree == null) {
            initializeTree();

            matchedItem = getMatchedItems();
            tree.addItem(matchedItem);

            for (TreeItem item : nonMatchedTreeItem) {
                tree.addItem(item);
            }
        }
        else {
            // Another selector's tree was last active, so the shared items are added to this tree
            // again.
            if (nonMatchedAreShared && lastActiveTree != tree) {
                for (TreeItem item : nonMatchedTreeItem) {
                    tree.addItem(item);
                }
            }

            matchedItem = tree.getItem(0);
            int i = 0;
            MatchedItemIterator matchedIterator = getMatchedItemTreeObj();
            MatchedItemTreeObj currMatched = null;
            if (matchedIterator.hasNext()) currMatched = matchedIterator.next();
            // Walks the existing children and the variables in step. An equal pair advances both.
            // A mismatch removes the child without advancing `i`, because the next child shifts
            // into slot `i`. Example: children [A,B,C] and variables [A,C,D]: A matches; B is
            // removed; C matches and `i` becomes 2, which ends the loop with D pending.
            while (currMatched != null && i < matchedItem.getChildCount()) {
                TreeItem childItem = matchedItem.getChild(i);
                MatchedItemTreeObj treeMatched = (MatchedItemTreeObj) childItem.getUserObject();
                if (treeMatched.equals(currMatched)) {
                    ++i;
                    if (matchedIterator.hasNext()) currMatched = matchedIterator.next();
                    else currMatched = null;
                }
                else {
                    childItem.remove();
                }
            }

            // Removes children left over after the variables ran out; `i` stays fixed since each
            // removal shifts the rest down.
            while (i < matchedItem.getChildCount()) {
                matchedItem.getChild(i).remove();
            }

            // Appends the variables that had no existing child; in the example above, D is added,
            // giving [A,C,D].
            while (currMatched != null) {
                TreeItem childMatched = getTreeItem(currMatched);
                if (childMatched != null) matchedItem.addItem(childMatched);
                if (matchedIterator.hasNext()) currMatched = matchedIterator.next();
                else currMatched = null;
            }
        }

        srchBox.reset();

        // Collapses only when the shared items have just moved here, so expansion state from
        // another selector doesn't carry over; then this tree is marked as the active one.
        if (nonMatchedAreShared && lastActiveTree != tree){
            collapseTree();
        }
        if (nonMatchedAreShared) {
            lastActiveTree = tree;
        }

        // The event source must be a `Widget`; the popup is placed at its top-left corner.
        final Widget widget = (Widget) event.getSource();
        setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight) {
                setPopupPosition(widget.getAbsoluteLeft(), widget.getAbsoluteTop());
            }
        });
        // Only looks up a node when none is known: matched entries are searched under the matched
        // header, and other fields only among `nonMatchedTreeItem`.
        if (selectedItem == null && selectedObject != null && selectedObject instanceof MatchedItemTreeObj) {
            selectedItem = findMatchedFieldItem(matchedItem, (MatchedItemTreeObj) selectedObject);
        }
        else if (selectedItem == null && selectedObject != null) {
            String assetType = selectedObject.getAssetType();
            String xpath = selectedObject.getField();
            UIFieldType fieldType = selectedObject.getFieldType();
            selectedItem = findNonMatchedItem(assetType, xpath, fieldType, nonMatchedTreeItem);
        }
        if (selectedItem != null) {
            // Passing false selects without firing a selection event, so `onSelection` doesn't run
            // and hide the popup.
            tree.setSelectedItem(selectedItem, false);
            tree.ensureSelectedItemVisible();
            sc.ensureVisible(selectedItem);
        }
    }

    /**
     * An invalid pick is undone and the previous node is reselected. A valid pick is stored,
     * re-fired to listeners of this selector and the popup is closed.
     */
    public void onSelection(SelectionEvent<TreeItem> event) {
        TreeItem item = event.getSelectedItem();
        IFieldTreeObject fieldTree = (IFieldTreeObject) item.getUserObject();

        if (isInvalidFieldSelection(fieldTree)) {
            item.setSelected(false);
            if (selectedItem != null) selectedItem.setSelected(true);
            return;
        }
        selectedItem = item;
        selectedObject = (IFieldTreeObject) item.getUserObject();
        SelectionEvent.fire(this, (IFieldTreeObject) item.getUserObject());
        hide();
    }

    public HandlerRegistration addSelectionHandler(SelectionHandler<IFieldTreeObject> handler) {
        return addHandler(handler, SelectionEvent.getType());
    }

    /**
     * Lets the search box skip nodes that can't be chosen: no user object, or a field failing
     * `isInvalidFieldSelection`.
     */
    private class ActionItemSelectableHandler implements ItemSelectableHandler {
        @Override
        public boolean isSelectable(TreeItem item) {
            Object usrObj = item.getUserObject();
            if (usrObj == null){
                return false;
            }
            return !isInvalidFieldSelection((IFieldTreeObject)usrObj);
        }
    }

    /**
     * Same check as `onSelection`, but the popup stays open and focus returns to the search box
     * after the event fires.
     */
    private class TreeSearchHandler implements SelectionHandler<TreeItem> {
        @Override
        public void onSelection(SelectionEvent<TreeItem> event) {
            TreeItem item = event.getSelectedItem();
            IFieldTreeObject fieldTree = (IFieldTreeObject) item.getUserObject();
            if (isInvalidFieldSelection(fieldTree)) {
                item.setSelected(false);
                if (selectedItem != null) selectedItem.setSelected(true);
                return;
            }
            tree.setSelectedItem(item, false);
            tree.ensureSelectedItemVisible();
            sc.ensureVisible(item);
            selectedItem = item;
            selectedObject = fieldTree;
            SelectionEvent.fire(ActionFieldSelector.this, (IFieldTreeObject) item.getUserObject());
            srchBox.setFocus();
        }
    }

    protected abstract CriteriaType getCriteriaType();
    protected abstract UiCriteriaMode getCriteriaMode();

    /**
     * Wraps the provider's variables. Each `next` returns a new `MatchedItemTreeObj` with the
     * variable passed as both arguments, so comparisons in `onClickHelper` depend on that class's
     * `equals`.
     */
    protected class MatchedItemIterator {
        Iterator<IFieldTreeObject> variables;
        public MatchedItemIterator(Collection<IFieldTreeObject> variables) {
            this.variables = variables.iterator();
        }

        public boolean hasNext() {
            return variables.hasNext();
        }

        public MatchedItemTreeObj next() {
            IFieldTreeObject item = variables.next();
            if (item instanceof AssetTreeObject) {
                // Asset objects are copied without their child asset fields before being wrapped.
                item = ((AssetTreeObject) item).cloneWithoutChildAssetFields();
            }
            return new MatchedItemTreeObj(item, item);
        }
    }
}
