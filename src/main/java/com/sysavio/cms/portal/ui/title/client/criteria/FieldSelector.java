package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.UIObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Popup field picker: the tree of the fields that suit a criteria type and mode (kept per type and
 * mode until the specification changes), the fields of one data type, or a one-item subtree for
 * eval child rows.
 */
public class FieldSelector extends PopupContainer {

    /** The selectors built so far, by criteria type and mode. */
    private static final Map<String, FieldSelector> CACHE = new HashMap<String, FieldSelector>();

    private TreeWidget tree = new TreeWidget();
    private TreeWidget subtree = new TreeWidget();
    private FieldSelectorHandler handler;

    /**
     * One offset serves both trees; it is captured on mouse down and restored shortly after mouse
     * up.
     */
    private int currentPosition = 0;

    // required so that popups get placed in correct location.
    private static final int BOX_HEIGHT_INT = 200;

    private ScrollContainer full = new ScrollContainer();
    private ScrollContainer partial = new ScrollContainer();

    /**
     * Built once in the constructor; the field list stays fixed for the selector's life.
     */
    private List<TreeItem> items;

    private Timer tfull = new Timer() {
        @Override
        public void run() {
            full.setScrollPosition(currentPosition);
        }
    };

    private Timer tpartial = new Timer() {
        @Override
        public void run() {
            partial.setScrollPosition(currentPosition);

        }
    };

    /**
     * The selector of the fields that suit the criteria type in the mode; built on first use.
     */
    public static FieldSelector getTree(CriteriaType critType, UiCriteriaMode critMode) {
        String key = critType + "/" + critMode;
        FieldSelector selector = CACHE.get(key);
        if (selector == null) {
            selector = new FieldSelector(TreeCreator.getTreeItems(critType, critMode));
            CACHE.put(key, selector);
        }
        return selector;
    }

    /**
     * Builds the selector of the criteria type and mode ahead of its first use.
     */
    public static void initialize(CriteriaType critType, UiCriteriaMode critMode) {
        getTree(critType, critMode);
    }

    /**
     * A selector of the fields of the given data type only, such as those that may stand on the
     * right of a condition on a field of that type.
     */
    public static FieldSelector getTypedTree(CriteriaType critType, UiCriteriaMode critMode, UIDataType dataType) {
        return new FieldSelector(TypedTreeCreator.getTreeItems(critType, critMode, dataType, false));
    }

    /**
     * A selector holding the given item (and what is below it) only.
     */
    public static FieldSelector getSubTree(TreeItem item) {
        List<TreeItem> items = new ArrayList<TreeItem>();
        items.add(item);
        return new FieldSelector(items);
    }

    /**
     * Forgets the selectors built so far, so that the next ones follow a new specification.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    private FieldSelector(List<TreeItem> items) {
        super(true);
        // Both handlers read the handler field, which only show sets, so a selection before the
        // first show would fail.
        subtree.addSelectionHandler(getSelectionHandler());
        tree.addSelectionHandler(getSelectionHandler());

        this.items = items;

        for (TreeItem item : items) {
            tree.addItem(item);
        }

        // Same height as BOX_HEIGHT_INT, which showTree uses to decide whether to flip the popup
        // upward.
        full.setSize("250px", BOX_HEIGHT_INT + "px");
        full.add(tree);

        partial.setSize("250px", BOX_HEIGHT_INT + "px");
        partial.add(subtree);

        setWidget(full);
        addScrollHack();

    }

    // Restores the scroll position after a click, since selecting a tree item makes the container jump
    private void addScrollHack() {

        tree.addMouseDownHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                currentPosition = full.getScrollPosition();

            }
        });

        tree.addMouseUpHandler(new MouseUpHandler() {
            @Override
            public void onMouseUp(MouseUpEvent event) {
                // A 5 ms delay lets the selection's own scroll jump happen first, then puts the
                // old offset back.
                tfull.schedule(5);

            }
        });

        subtree.addMouseDownHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                currentPosition = partial.getScrollPosition();

            }
        });

        subtree.addMouseUpHandler(new MouseUpHandler() {
            @Override
            public void onMouseUp(MouseUpEvent event) {
                tpartial.schedule(5);

            }
        });
    }

    /**
     * Opens the selector below the target, with the given field, if any, selected.
     */
    public void show(UIObject target, IFieldTreeObject xmlObj, FieldSelectorHandler handler) {
        this.handler = handler;
        if (xmlObj != null) {
            tree.setSelectedItem(findItem(xmlObj.getAssetType(), xmlObj.getField()), false);
        }
        showTree(target.getAbsoluteLeft(), target.getAbsoluteTop() + target.getOffsetHeight());
    }

    private void showTree(final int x, final int y) {

        setPopupPositionAndShow(new PopupPanel.PositionCallback() {

            public void setPosition(int offsetWidth, int offsetHeight) {
                int height = Window.getClientHeight();
                int yOffset = 0;
                // The popup flips upward when it would pass the window bottom. For example, y=700
                // with height 800 gives 900 > 800, so it opens at 500. A y under 200 then puts its
                // top above the window.
                if (y + BOX_HEIGHT_INT > height) {
                    yOffset = BOX_HEIGHT_INT;
                }

                setPopupPosition(x, y - yOffset);
            }
        });
    }

    private SelectionHandler<TreeItem> getSelectionHandler() {
        return new SelectionHandler<TreeItem>() {
            @Override
            public void onSelection(SelectionEvent<TreeItem> event) {
                TreeItem item = event.getSelectedItem();
                // Items that are not selectable are ignored and the popup stays open. Selectable
                // ones have their ancestors opened before the handler runs.
                if (handler.isSelectable(item)) {
                    expandParents(item);

                    item.setState(true);
                    item.setSelected(true);

                    handler.onSelection(item);
                    hide();
                }

            }
        };
    }

    public IFieldTreeObject findObject(String sectionType, String xpath) {
        TreeItem item = findItem(sectionType, xpath);
        if (item != null)
        {
            return (IFieldTreeObject) item.getUserObject();
        }

        return null;
    }

    public TreeItem findItem(String sectionType, String xpath) {
        return findItem(sectionType, xpath, tree);
    }

    /**
     * Linear scan returning the first match. Items without a field object (such as group
     * headings) never match.
     */
    private TreeItem findItem(String assetType, String xpath, TreeWidget tree) {
        Iterator<TreeItem> iterator = tree.treeItemIterator();
        while (iterator.hasNext()) {
            TreeItem item = iterator.next();
            if (!(item.getUserObject() instanceof IFieldTreeObject)) {
                continue;
            }
            IFieldTreeObject findObj = (IFieldTreeObject) item.getUserObject();
            if (same(findObj.getAssetType(), assetType) && same(findObj.getField(), xpath)) {
                return item;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public TreeItem findItem(IFieldTreeObject obj) {
        return findItem(obj.getAssetType(), obj.getField());
    }

    public void setSelectedValue(TreeItem item) {
        tree.setSelectedItem(item);
    }

    /**
     * Opens every ancestor up to the top level.
     */
    private void expandParents(TreeItem item) {
        if (item.getParentItem() != null) {
            TreeItem p = item.getParentItem();
            p.setState(true);
            expandParents(p);
        }
    }

}
