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
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.Iterator;
import java.util.List;

/**
 * Popup field picker: the full tree for normal rows, or a one-item subtree for eval child rows.
 */
public class FieldSelector extends PopupContainer {

    private TreeWidget tree = new TreeWidget();
    private TreeWidget subtree = new TreeWidget();
    private XmlSelectionHandler handler;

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

    public FieldSelector(UIAssetSpecification spec) {
        super(true);
        // Both handlers read the handler field, which only show sets, so a selection before the
        // first show would fail.
        subtree.addSelectionHandler(getSelectionHandler());
        tree.addSelectionHandler(getSelectionHandler());

        items = TreeCreator.populateTree(spec, CriteriaType.CONDITION_LHS);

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
     * With a null xmlObj the previous selection stays; an unmatched field passes a null item to
     * setSelectedItem.
     */
    public void show(final int x, final int y, final XmlSelectionHandler handler, IFieldTreeObject xmlObj) {
        this.handler = handler;
        if (getWidget() != full) setWidget(full);

        if (xmlObj != null) {
            String assType = xmlObj.getAssetType();
            String xpath = xmlObj.getField();
            TreeItem item = findItem(assType, xpath);
            tree.setSelectedItem(item, true);

        }

        showTree(x, y);
    }

    /**
     * The subtree is rebuilt on every call, so it holds only subitem, and the search looks only
     * there.
     */
    public void show(final int x, final int y, final IFieldTreeObject xmlObj, final XmlSelectionHandler handler, final TreeItem subitem) {
        this.handler = handler;
        if (subitem == null) {
            show(x, y, handler, xmlObj);
        }

        else {
            subtree.clear();
            subtree.addItem(subitem);

            if (getWidget() != partial) setWidget(partial);

            if (xmlObj != null) {
                String assType = xmlObj.getAssetType();
                String xpath = xmlObj.getField();
                TreeItem item = findItem(assType, xpath, subtree);
                subtree.setSelectedItem(item, true);

            }


            showTree(x, y);
        }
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

                    handler.onXmlSelection(item);
                    hide();
                }

            }
        };
    }

    public IFieldTreeObject findObject(String sectionType, String xpath) {
        TreeItem item = findItem(sectionType, xpath);
        if (item != null)
        {
            IFieldTreeObject obj = (IFieldTreeObject) item.getUserObject();
            return obj;
        }

        return null;
    }

    public TreeItem findItem(String sectionType, String xpath) {
        return findItem(sectionType, xpath, tree);
    }

    /**
     * Linear scan returning the first match. Every item's user object must be an IFieldTreeObject
     * with a non-null asset type and field, or this fails.
     */
    private TreeItem findItem(String assetType, String xpath, TreeWidget tree) {
        Iterator<TreeItem> iterator = tree.treeItemIterator();
        while (iterator.hasNext()) {
            TreeItem item = iterator.next();
            IFieldTreeObject findObj = (IFieldTreeObject) item.getUserObject();
            String fAssetType = findObj.getAssetType();
            String fXPath = findObj.getField();

            if (fAssetType.equals(assetType) && fXPath.equals(xpath)) {
                return item;
            }
        }
        return null;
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
