/*
 * Builds the Metadata tab in two halves: a left panel with an asset tree and expand/collapse
 * controls, and a right tab container holding an "Asset" properties tab and a "Fields" tab.
 * refresh stores the content class and edit flag, rebuilds the tree from the root asset and shows
 * the root asset's properties. Selecting a tree item calls showAssetPanel, which returns to the
 * Asset tab, refreshes the properties view and drops the cached fields widget. The Fields tab then
 * builds its widget on demand, in a deferred command behind the busy indicator, so
 * fieldsViewWidget is the state that ties these steps together.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.cms.portal.content.client.contentclass.widget.AssetTreeItemWidget;
import com.sysavio.cms.portal.content.client.contentclass.widget.ContentClassComplexFieldWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeResource;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Iterator;
import java.util.List;

/**
 * This class contains the UI construction of the Metadata tab, both the tree nodes and editing views.
 * 
 */
public class ContentClassMetadataView
{

    private BusyIndicator busyIndicator;
    private SimplePanel assetsViewPanel;
    private TabContainer tabContainer;
    private AssetPropertiesView assetPropertiesView;
    private SimplePanel fieldsViewPanel;
    private boolean isEditable;
    /**
     * Cached content of the Fields tab for the asset now shown; null means beforeShowFieldsTab
     * must rebuild it, and showAssetPanel resets it on every selection.
     */
    private Widget fieldsViewWidget = null;
    private UIContentClass contentClass;
    private VerticalContainer leftPanel;
    private static final String DOWN_ICON = "cms_contentmgmt_ui/resources/images/child-collapseAll-normalState.png";
    private static final String UP_ICON = "cms_contentmgmt_ui/resources/images/child-expandAll-normalState.png";
    /**
     * Created by the first refresh that finds a root asset; the null check in refresh keeps later
     * refreshes from adding a second row of expand/collapse controls.
     */
    HorizontalPanel horizontalPanel;

    /**
     * Constructs a new instance.
     *
     */
    public ContentClassMetadataView()
    {
        busyIndicator = new BusyIndicator();

        assetsViewPanel = new SimplePanel();
        assetsViewPanel.addStyleName("AssetsViewPanel");
        leftPanel = new VerticalContainer();

        // contentClass is still null at this point because no refresh has run yet; refresh later
        // hands over the real class through setContentClass.
        assetPropertiesView = new AssetPropertiesView(contentClass);
        assetPropertiesView.setController(new IAssetPropertiesController()
        {

            @Override
            public void onDisableAsset(UIContentClassAsset asset)
            {
                // Tab index 1 is the Fields tab, the second one added below, so disabling an asset
                // also blocks its Fields tab.
                tabContainer.getTabBar().setTabEnabled(1, false);
            }

            @Override
            public void onEnableAsset(UIContentClassAsset asset)
            {
                // Re-enabling the asset makes its Fields tab selectable again.
                tabContainer.getTabBar().setTabEnabled(1, true);
            }
        });

        fieldsViewPanel = new SimplePanel();
        fieldsViewPanel.addStyleName("FormPanel");

        tabContainer = new TabContainer();
        tabContainer.addStyleName("MetadataTabContainer");
        tabContainer.add(assetPropertiesView, "Asset");
        tabContainer.add(fieldsViewPanel, "Fields");
        // The Asset tab is shown first.
        tabContainer.selectTab(0);
        tabContainer.addBeforeSelectionHandler(new BeforeSelectionHandler<Integer>()
        {

            @Override
            public void onBeforeSelection(BeforeSelectionEvent<Integer> event)
            {
                // Only the Fields tab has any special action to take when it is about to be selected.
                if (event.getItem().intValue() == 1)
                {
                    beforeShowFieldsTab();
                }
            }
        });
    }

    public Widget getLeftWidget()
    {
        return leftPanel;
    }

    public Widget getRightWidget()
    {
        return tabContainer;
    }

    /**
     * Handler for when the Fields tab is about to be selected.
     */
    private void beforeShowFieldsTab()
    {
        // If (pre)loading the UI has not yet been done for the currently selected asset, display the busy indicator and use a
        // deferred command to do the UI construction below.
        if (fieldsViewWidget == null)
        {
            // The indicator is shown and the old widget removed before the build is deferred, so
            // the user sees the indicator instead of fields belonging to a previous asset.
            busyIndicator.center();
            fieldsViewPanel.setWidget(null);
            // Deferring lets the browser render the busy indicator before the possibly slow widget
            // construction runs.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
            {

                @Override
                public void execute()
                {
                    // Create a new complex field widget that encompasses all fields of the selected asset.
                    UIContentClassAsset asset = assetPropertiesView.getCurrentAsset();
                    // The asset's fields are copied into a fresh group so the complex field widget
                    // can treat them as one root group without the asset's own list becoming that
                    // group.
                    UIContentClassFieldGroup rootGroup = new UIContentClassFieldGroup();
                    rootGroup.getFields().addAll(asset.getFields());
                    fieldsViewWidget = new ContentClassComplexFieldWidget(rootGroup, isEditable, contentClass);

                    // Put the complex field widget that was just created into the fields view panel and hide the busy indicator.
                    fieldsViewPanel.setWidget(fieldsViewWidget);
                    busyIndicator.hide();
                }
            });
        }

    }

    /**
     * Rebuilds the tree for cc and records whether its fields may be edited; the flag is read
     * later when the Fields tab is built.
     */
    public void refresh(UIContentClass cc, boolean isEditable)
    {
        this.contentClass = cc;
        this.isEditable = isEditable;

        // Customize the style of the tree items such that the node labels can
        // wrap across multiple lines if needed.
        TreeResource images = new TreeResource();
        // Declared final so the expand/collapse click handlers below can reach this tree.
        final TreeWidget tree = new TreeWidget(images);

        // Iterate through the rootAsset hierarchy, building a display tree.
        UIContentClassAsset rootAsset = contentClass == null ? null : contentClass.getRootAsset();
        TreeItem rootItem = createAssetTree(rootAsset);
        // A null content class or a class without a root asset both end here, leaving the panels
        // as they were.
        if (rootItem == null)
        {
            // Not even the root asset exists, so just do nothing.
            return;
        }
        // Expands the root node without firing an open event.
        rootItem.setState(true, false);
        tree.setSelectedItem(rootItem);
        tree.addItem(rootItem);
        // The selection handler is attached after the root is selected, so the initial display
        // comes from the explicit showAssetPanel call below.
        tree.addSelectionHandler(new SelectionHandler<TreeItem>()
        {
            @Override
            public void onSelection(SelectionEvent<TreeItem> event)
            {
                showAssetPanel(event.getSelectedItem());
            }
        });
        assetPropertiesView.setContentClass(contentClass);
        // The new tree replaces the previous one inside the same panel.
        assetsViewPanel.setWidget(tree);
        showAssetPanel(rootItem);

        // Expand all / collapse all controls for the asset tree.
        LabelWidget textLabelExpand = new LabelWidget("Expand All");
        textLabelExpand.setStyleName("settings-view-expand-collapse-style");
        textLabelExpand.addClickHandler(new ClickHandler()
        {

            public void onClick(ClickEvent event)
            {
                // treeItemIterator visits nested items as well, so every level of the tree is
                // opened, not just the root's children.
                Iterator<TreeItem> i = tree.treeItemIterator();
                while (i.hasNext())
                {
                    TreeItem item = i.next();
                    item.setState(true);
                }
            }
        });

        LabelWidget textLabelCollapse = new LabelWidget("Collapse All");
        textLabelCollapse.setStyleName("settings-view-expand-collapse-style");
        textLabelCollapse.addClickHandler(new ClickHandler()
        {

            public void onClick(ClickEvent event)
            {
                Iterator<TreeItem> i = tree.treeItemIterator();
                while (i.hasNext())
                {
                    TreeItem item = i.next();
                    item.setState(false);
                }
            }
        });

        // DOWN_ICON serves as the collapse-all image and UP_ICON (below) as the expand-all image;
        // each repeats its neighbouring label's action.
        ImageWidget dropDownImgCollapse = new ImageWidget(DOWN_ICON);
        dropDownImgCollapse.setStyleName("drop-arrow-asset-collapse-all");
        dropDownImgCollapse.addClickHandler(new ClickHandler()
        {

            public void onClick(ClickEvent event)
            {
                Iterator<TreeItem> i = tree.treeItemIterator();
                while (i.hasNext())
                {
                    TreeItem item = i.next();
                    item.setState(false);
                }
            }
        });

        ImageWidget dropDownImgExpand = new ImageWidget(UP_ICON);
        dropDownImgExpand.setStyleName("drop-arrow-expand-all");
        dropDownImgExpand.addClickHandler(new ClickHandler()
        {

            public void onClick(ClickEvent event)
            {
                Iterator<TreeItem> i = tree.treeItemIterator();
                while (i.hasNext())
                {
                    TreeItem item = i.next();
                    item.setState(true);
                }
            }
        });

        // The controls are built on every refresh, but only those from the first successful
        // refresh are ever added; later handler sets are discarded along with their tree
        // reference.
        if (horizontalPanel == null)
        {
            horizontalPanel = new HorizontalPanel();
            horizontalPanel.add(dropDownImgExpand);
            horizontalPanel.add(textLabelExpand);
            horizontalPanel.add(dropDownImgCollapse);
            horizontalPanel.add(textLabelCollapse);
            leftPanel.add(horizontalPanel);
        }

        // The same panel instance is added again on each refresh; its tree content was already
        // swapped by setWidget above.
        leftPanel.add(assetsViewPanel);
    }

    /**
     * Show the asset panel.
     *
     * @param item tree item
     */
    private void showAssetPanel(TreeItem item)
    {
        // Both the root item and each AssetTreeItem store their asset as the user object, so the
        // cast holds for items built by this class.
        UIContentClassAsset asset = (UIContentClassAsset) item.getUserObject();
        // Going back to the Asset tab before clearing the cache means the Fields tab is rebuilt
        // for the new asset the next time it is chosen.
        tabContainer.selectTab(0);
        assetPropertiesView.refresh(asset, item);
        fieldsViewWidget = null;
    }

    /**
     * Lets callers outside this view show the same indicator used for the Fields build.
     */
    public void showBusyIndicator()
    {
        busyIndicator.center();
    }

    public void hideBusyIndicator()
    {
        busyIndicator.hide();
    }

    /**
     * Returns null for a missing root asset, which refresh treats as nothing to display.
     */
    private TreeItem createAssetTree(UIContentClassAsset rootAsset)
    {
        if (rootAsset == null)
        {
            return null;
        }
        TreeItem rootItem = createRootTreeItem(rootAsset);
        return rootItem;
    }

    /**
     * The root uses a plain text TreeItem, unlike its descendants, so it carries none of the
     * AssetTreeItem widget or selection styling.
     */
    private TreeItem createRootTreeItem(UIContentClassAsset asset)
    {
        TreeItem item = new TreeItem();
        item.setText(asset.getDisplayName());
        item.setUserObject(asset);
        if (asset.hasAssets())
        {
            addTreeItemChildren(asset, item);
        }
        return item;
    }

    /**
     * Recurses depth-first, adding children in the order getAssets returns them and descending
     * only where an asset reports sub-assets.
     */
    private void addTreeItemChildren(UIContentClassAsset asset, TreeItem item)
    {
        List<UIContentClassAsset> list = asset.getAssets();
        for (UIContentClassAsset childAsset : list)
        {
            TreeItem childItem = new AssetTreeItem(childAsset);
            item.addItem(childItem);
            if (childAsset.hasAssets())
            {
                addTreeItemChildren(childAsset, childItem);
            }
        }
    }

    /**
     * Tree item for non-root assets that renders an AssetTreeItemWidget built from the asset's
     * name and disabled flag.
     */
    private static class AssetTreeItem extends TreeItem
    {
        private static final String STYLE_TREEITEM_SELECTED = "sites-treeItem-selected";
        private static final String STYLE_TREEITEM = "sites-treeItem";

        public AssetTreeItem(UIContentClassAsset asset)
        {
            AssetTreeItemWidget widget = new AssetTreeItemWidget(asset.getDisplayName(), asset.isDisabled());
            widget.addStyleName(AssetTreeItem.STYLE_TREEITEM);
            setWidget(widget);
            setUserObject(asset);
        }

        /**
         * Mirrors the selection state in the widget's style, adding the selected style on select
         * and removing it on deselect.
         */
        @Override
        public void setSelected(boolean selected)
        {
            super.setSelected(selected);
            if (selected)
            {
                getWidget().addStyleName(AssetTreeItem.STYLE_TREEITEM_SELECTED);
            }
            else
            {
                getWidget().removeStyleName(AssetTreeItem.STYLE_TREEITEM_SELECTED);
            }
        }
    }

}
