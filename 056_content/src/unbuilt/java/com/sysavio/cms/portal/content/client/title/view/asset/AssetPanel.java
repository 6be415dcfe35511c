/*
 * Shows an asset tree beside a content area that holds the AssetContent for whichever tree item is
 * selected. Each AssetContent is built the first time it is needed and cached in assetInfoWidgets,
 * which selection, validation, focus and removal all share. Unless the panel is read-only,
 * right-clicking the tree opens a menu for the selected item. It can offer Add, for group
 * definitions still under their maximum count per child type, and Remove, when the parent holds
 * more than the minimum of that type. Each menu command changes the asset model first and then the
 * tree.
 */
package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree.AssetInfo;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * provides a panel that allows for the filling out of assets.
 */
public class AssetPanel extends SimpleContainer 
{
   private AssetTree assetTree;
   private SimpleContainer assetContent;
   private boolean readOnly = false;
   private AssetInfo input;
   private List<UIAssetFilePath> filePaths;
   private IUIAssetFactory assetFactory = new UIAssetFactory();
   /**
    * Caches one AssetContent per AssetInfo, so that field values typed into an item survive
    * switching to another tree item and back; entries are dropped when their tree items are
    * removed.
    */
   private final Map<AssetInfo,AssetContent> assetInfoWidgets = new HashMap<AssetInfo, AssetContent>();
   /**
    * A single popup reused for every right-click; showContextMenu clears it before adding a
    * freshly built menu bar.
    */
   private PopupPanel contextMenu;
   
   /**
    * Creates an asset panel.
    */
   public AssetPanel(AssetInfo input, List<UIAssetFilePath> filePaths, boolean readOnly)
   {
      // These fields must be set before initialize(), because it reads input and the selection it
      // triggers creates AssetContent widgets from filePaths and readOnly.
      this.readOnly = readOnly;
      this.filePaths = filePaths;
      this.input = input;
      initialize();
   }
   
   /**
    * Initializes the Asset Panel
    */
   private void initialize()
   {
      assetTree = new AssetTree(input);

      DockContainer treeContainer = new DockContainer();
      treeContainer.setStyleName("asset-tree-container");
      treeContainer.add(assetTree, DockContainer.CENTER);

      assetContent = new SimpleContainer();
      assetContent.setStyleName("asset-container");
      
      // Swaps the right-hand content on every selection; the first selection of an item is what
      // creates its AssetContent.
      assetTree.addSelectionHandler(new SelectionHandler<TreeItem>()
      {
         @Override
         public void onSelection(SelectionEvent<TreeItem> event)
         {
            AssetContent widget = getAssetContent(event.getSelectedItem());
            assetContent.setWidget(widget);
         }
      });

      // Passing true makes the popup auto-hide when the user clicks outside it.
      contextMenu = new PopupPanel(true);

      assetTree.addContextMenuHandler(new ContextMenuHandler()
      {
         @Override
         public void onContextMenu(com.google.gwt.event.dom.client.ContextMenuEvent event)
         {
            showContextMenu(event);
         }
      });
      
      HorizontalContainer splitContainer = new HorizontalContainer();
      splitContainer.setStyleName("asset-split-container");
      splitContainer.add(treeContainer);
      splitContainer.add(assetContent);

      setWidget(splitContainer);
      
      // need to always set the selection to the root asset.
      assetTree.setSelectedAssetInfo(input);
   }

   /**
    * Validates all the data being presented.
    * @return Returns a list of {@link AssetValidationMessage}'s.
    */
   public List<AssetValidationMessage> validate()
   {
      List<AssetValidationMessage> messages = new ArrayList<AssetValidationMessage>();

      // iterate through each asset and validate
      List<TreeItem> treeItems = new ArrayList<TreeItem>();
      // Only the top-level items are collected here; the private validate adds their descendants
      // as it goes.
      for (int i=0; i<assetTree.getItemCount(); i++)
      {
         treeItems.add(assetTree.getItem(i));
      }
      validate(treeItems, messages);
      return messages;
   }
   
   /**
    * Validates all the items and its children.
    * @param allTreeItems The main collection of items.
    * @param messages The placeholder of the validation messages.
    */
   private void validate(List<TreeItem> allTreeItems, List<AssetValidationMessage> messages)
   {
      // validate the fields
      while (allTreeItems.size() > 0)
      {
         // Taking from the head and appending children gives breadth-first order: a root with
         // children A and B, where A has child C, is validated as root, A, B, C. Items never
         // selected get their AssetContent created here, so every asset's fields are checked.
         TreeItem currentTreeItem = allTreeItems.remove(0);
         AssetContent widget = getAssetContent(currentTreeItem);
         messages.addAll(widget.validate());

         // add all the children to the current list of widgets
         for (int i = 0; i<currentTreeItem.getChildCount(); i++)
         {
            allTreeItems.add(currentTreeItem.getChild(i));
         }
      }
   }

   /**
    * Sets the focus on a {@link AssetValidationMessage}'s path.
    * @param message The validation message.
    */
   public void setFocus(AssetValidationMessage message)
   {
      AssetInfo assetInfo = message.getAsset();
      // A message with no asset changes neither the selection nor the focus.
      if (assetInfo != null)
      {
         assetTree.setSelectedAssetInfo(message.getAsset());
         AssetContent widget = assetInfoWidgets.get(message.getAsset());
         final Widget fieldWidget = message.getFieldWidget();
         final AssetContent widget2 = widget;
         // The focus call runs after the current event finishes, so the selection change above has
         // been applied before setFocus opens the enclosing disclosure panels and focuses the
         // field.
         DeferredCommand.addCommand(new Command() {
   
            public void execute() {
               
               widget2.setFocus(fieldWidget);
            }
            
         });
      }
   }
   
   /**
    * Returns the selected Asset Info.
    * @return Returns the selected Asset Info.
    */
   public AssetInfo getSelectedAssetInfo()
   {
      return assetTree.getSelectedAssetInfo();
   }

   /**
    * Displays the context menu.
    * @param event The context menu event.
    */
   private void showContextMenu(ContextMenuEvent event)
   {
      // The menu acts on the selected item, not necessarily the item under the cursor.
      final TreeItem selectedTreeItem = assetTree.getSelectedItem();
      AssetInfo selectedAssetInfo = assetTree.getSelectedAssetInfo();
      // When read-only or nothing is selected, the method returns without calling preventDefault,
      // so the browser's own context menu appears.
      if (!readOnly ){
         if (selectedAssetInfo != null)
         {
            // empty the menu of old items
            contextMenu.clear();
   
            boolean hasItems = false;
            MenuBar menuBar = new MenuBar(true);
            
            MenuBar addItemBar = new MenuBar(true);
            UIAssetDefinition assetDefinition = selectedAssetInfo.getDefinition();
            if (assetDefinition instanceof UIGroupAssetDefinition)
            {
               UIGroupAssetDefinition definition = (UIGroupAssetDefinition)assetDefinition;
               UIGroupAsset asset = (UIGroupAsset)selectedAssetInfo.getAsset();
               boolean addMenuItem = false;
               for(UIAssetDefinition assetDef : definition.getChildren())
               {
                  String assetType = assetDef.getAssetType();
                  // For example, with a maximum of 3 and 3 existing children, amountLeft is 0 and
                  // the type is skipped; with 1 existing child it is 2 and the type is offered
                  // once, because the count only decides whether it is listed.
                  int existingCount = asset.getChildItems(assetType).size();
                  int maximumCount = assetDef.getMaximumCount();
                  int amountLeft = maximumCount - existingCount;
                  
                  if (amountLeft <= 0)
                  {
                     // cannot add any more.
                     continue;
                  }
                  else
                  {
                     addMenuItem = true;
                  }
                  
                  // Each command captures the tree item and group asset as they are when the menu
                  // is built.
                  Command addCommand = new AddAssetCommand(selectedTreeItem, asset, assetDef);
                  addItemBar.addItem(assetDef.getDisplayName(), addCommand);
               }
               
               // add menu add item if available
               if (addMenuItem)
               {
                  // Add appears only as a submenu, and only when at least one child type still has
                  // room.
                  menuBar.addItem(new MenuItem("Add", addItemBar));
                  hasItems = true;
               }
               
            }
            
            // Remove is offered only when removing leaves at least the minimum: with a minimum of
            // 1 and 2 siblings of that type it shows, but with 1 sibling it does not. An asset
            // without a parent, such as the root, is never removable.
            int minimumCount = assetDefinition.getMinimumCount();
            UIAsset asset = selectedAssetInfo.getAsset();
            UIGroupAsset parent = (UIGroupAsset)asset.getParentAsset();
            if (parent != null && parent.getChildItems(asset.getAssetType()).size() > minimumCount)
            {
               menuBar.addItem(new MenuItem("Remove", new RemoveAssetCommand(selectedTreeItem)));
               hasItems = true;
            }
   
            // Once a selection exists in an editable panel, the browser menu is suppressed even if
            // no items end up being shown.
            event.preventDefault();
            event.stopPropagation();
   
            if (hasItems)
            {
               contextMenu.add(menuBar);
               // Client coordinates are relative to the viewport, so adding the window scroll
               // offsets turns them into the page coordinates that setPopupPosition takes.
               int x = event.getNativeEvent().getClientX() + Window.getScrollLeft();
               int y = event.getNativeEvent().getClientY() + Window.getScrollTop();
               contextMenu.setPopupPosition(x, y);
               contextMenu.show();
            }
         }
      }
   }

   /**
    * Gets the asset content associated to the Tree Item.  Asset contents will be created and cached
    * dynamically to avoid creating unnecessary widgets.
    * @param treeItem The tree item where the asset widget is associated.
    * @return The {@link AssetContent}.
    */
   private AssetContent getAssetContent(TreeItem treeItem)
   {
      AssetInfo assetInfo = assetTree.getAssetInfo(treeItem);
      AssetContent widget = assetInfoWidgets.get(assetInfo);
      // A tree item with no AssetInfo yields null, and nothing is cached for it.
      if (widget == null && assetInfo != null)
      {
         widget = new AssetContent(assetInfo, filePaths, readOnly);
         assetInfoWidgets.put(assetInfo, widget);
      }
      return widget;
   }

   /**
    * Command used to add a new asset.
    */
   private final class AddAssetCommand implements Command
   {
      private final TreeItem parentTreeItem;
      private final UIGroupAsset parentAsset;
      private final UIAssetDefinition assetDef;
      
      public AddAssetCommand(TreeItem treeItem, UIGroupAsset parentAsset, UIAssetDefinition assetDefinition)
      {
         this.parentTreeItem = treeItem;
         this.parentAsset = parentAsset;
         this.assetDef = assetDefinition;
      }
      
      @Override
      public void execute()
      {
         // The new asset joins the parent's model before its tree item is added under the captured
         // parent item.
         UIAsset newAsset = assetFactory.createAsset(assetDef, true);
         parentAsset.addChild(newAsset);
         AssetInfo assetInfo = new AssetInfo(newAsset, assetDef);
         assetTree.addTreeItem(assetInfo, parentTreeItem);
         contextMenu.hide();
      }
   }
   
   /**
    * Command used to remove a selected asset.
    */
   private final class RemoveAssetCommand implements Command
   {
      private final TreeItem treeItem;
      
      public RemoveAssetCommand(TreeItem treeItem)
      {
         this.treeItem = treeItem;
      }
      
      @Override
      public void execute()
      {
         AssetInfo object = assetTree.getAssetInfo(treeItem);
         // The removed item's parent in the tree supplies the group asset whose model child list
         // loses this asset.
         AssetInfo parentObject = assetTree.getAssetInfo(treeItem.getParentItem());
         ((UIGroupAsset)parentObject.getAsset()).removeChild(object.getAsset());

         removeTreeItem(treeItem);
         // Selecting the parent keeps the content area pointing at an asset that still exists.
         assetTree.setSelectedAssetInfo(parentObject);
         contextMenu.hide();
         
      }

      /**
       * Removes depth-first, children before their parent, and drops each removed item's cached
       * AssetContent so it is not reused.
       */
      private void removeTreeItem(TreeItem treeItem)
      {
         // iterate backwards since removing a child shifts the remaining children
         for(int i=treeItem.getChildCount()-1; i>=0; i--)
         {
            removeTreeItem(treeItem.getChild(i));
         }
         treeItem.remove();
         assetInfoWidgets.remove(assetTree.getAssetInfo(treeItem));
      }
      
   }
   
}
