package com.sysavio.neptune.ui.framework.client.application;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * The menus of the console and the place where the chosen entry shows: one tab for each top
 * menu entry, a tree of the entries of the selected tab at the left, the content at the right.
 * Choosing an entry sets the browser history to the entry's token (its names joined by dots, e.g.
 * "Content.Search"); the application shows what the token names.
 */
public class TreeTabPanel extends Composite {

    private final TabBar tabBar = new TabBar();

    private final TreeWidget tree = new TreeWidget();

    private final SimpleContainer centerContainer = new SimpleContainer();

    private final VerticalPanel treePanel = new VerticalPanel();

    private final List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

    private WidgetFactory currentFactory;

    private boolean updating = false;

    private boolean menuHidden = false;

    public TreeTabPanel() {
        VerticalPanel main = new VerticalPanel();
        main.setWidth("100%");
        main.setStylePrimaryName("nwt-TreeTabPanel");
        tabBar.setStylePrimaryName("nwt-TreeTabPanel-tabs");
        treePanel.setStylePrimaryName("nwt-TreeTabPanel-tree");
        centerContainer.setStylePrimaryName("nwt-TreeTabPanel-center");
        treePanel.add(tree);
        HorizontalPanel body = new HorizontalPanel();
        body.setWidth("100%");
        body.add(treePanel);
        body.add(centerContainer);
        body.setCellWidth(centerContainer, "100%");
        main.add(tabBar);
        main.add(body);
        tabBar.addSelectionHandler(new SelectionHandler<Integer>() {
            public void onSelection(SelectionEvent<Integer> event) {
                if (!updating) {
                    MenuItemBase tab = tabs.get(event.getSelectedItem().intValue());
                    History.newItem(firstToken(tab, tab.getName()));
                }
            }
        });
        tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            public void onSelection(SelectionEvent<TreeItem> event) {
                Object token = event.getSelectedItem().getUserObject();
                if (!updating && token != null) {
                    History.newItem((String) token);
                }
            }
        });
        initWidget(main);
    }

    /**
     * Adds a top menu entry as a tab.
     */
    public void addTab(MenuItemBase item) {
        tabs.add(item);
        tabBar.addTab(item.getLabel());
    }

    public List<MenuItemBase> getTabs() {
        return tabs;
    }

    /**
     * Marks the tab and tree entry of the token as selected, without routing again.
     *
     * @param tab the top menu entry, null for none
     * @param token the token of the shown entry
     */
    public void select(MenuItemBase tab, String token) {
        updating = true;
        try {
            int index = tabs.indexOf(tab);
            tabBar.selectTab(index, false);
            tree.clear();
            treePanel.setVisible(!menuHidden && tab != null && !children(tab).isEmpty());
            if (tab != null) {
                for (MenuItemBase child : children(tab)) {
                    addTreeItem(null, child, tab.getName() + "." + child.getName(), token);
                }
            }
        } finally {
            updating = false;
        }
    }

    private void addTreeItem(TreeItem parent, MenuItemBase item, String itemToken, String selectedToken) {
        TreeItem treeItem = new TreeItem();
        treeItem.setText(item.getLabel());
        List<MenuItemBase> children = children(item);
        treeItem.setUserObject(children.isEmpty() ? itemToken : null);
        if (parent == null) {
            tree.addItem(treeItem);
        } else {
            parent.addItem(treeItem);
        }
        for (MenuItemBase child : children) {
            addTreeItem(treeItem, child, itemToken + "." + child.getName(), selectedToken);
        }
        treeItem.setState(true);
        if (children.isEmpty() && selectedToken != null
                && (selectedToken.equals(itemToken) || selectedToken.startsWith(itemToken + ".")
                        || selectedToken.startsWith(itemToken + "?"))) {
            tree.setSelectedItem(treeItem, false);
        }
    }

    /**
     * @return the entries under a group or proxy, empty for a widget entry
     */
    public static List<MenuItemBase> children(MenuItemBase item) {
        if (item instanceof GroupMenuItem) {
            return ((GroupMenuItem) item).getSubPanels();
        }
        if (item instanceof MenuItemProxy) {
            return ((MenuItemProxy) item).getItems();
        }
        return new ArrayList<MenuItemBase>();
    }

    private static String firstToken(MenuItemBase item, String token) {
        List<MenuItemBase> children = children(item);
        if (children.isEmpty()) {
            return token;
        }
        MenuItemBase first = children.get(0);
        return firstToken(first, token + "." + first.getName());
    }

    /**
     * Hides the tabs and the tree.
     */
    public void hideMenu() {
        menuHidden = true;
        tabBar.setVisible(false);
        treePanel.setVisible(false);
    }

    public SimpleContainer getCenterContainer() {
        return centerContainer;
    }

    public WidgetFactory getCurrentFactory() {
        return currentFactory;
    }

    /**
     * Sets the factory of the shown content, null when the content comes from elsewhere.
     */
    public void setCurrentFactory(WidgetFactory currentFactory) {
        this.currentFactory = currentFactory;
    }
}
