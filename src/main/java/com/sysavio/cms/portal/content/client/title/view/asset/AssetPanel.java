package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessageCache;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree.AssetInfo;
import com.sysavio.cms.portal.content.client.title.view.keyframes.KeyframesLogicalClipPanel;
import com.sysavio.cms.portal.content.client.title.view.keyframes.KeyframesSetImagePanel;
import com.sysavio.cms.portal.content.client.title.view.videoplayer.SetVideoImagePanel;
import com.sysavio.cms.portal.content.client.title.view.videoplayer.VideoAvailTimeCodePanel;
import com.sysavio.cms.portal.content.client.title.view.videoplayer.VideoLogicalClipPanel;
import com.sysavio.cms.portal.content.client.title.view.videoplayer.VideoSnapshotPanel;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Composite wrapper for the asset panel. Responsible for drawing the asset tree
 * on the left and the corresponding asset content on the right.
 */
public class AssetPanel extends Composite implements HasViewChangeHandlers {

  private TitleView titleView;
  private SimpleContainer container;
  private AssetTree assetTree;
  private VerticalPanel contentPanel;
  private ScrollPanel scrollPanel;
  private SimpleContainer assetContent;
  /**
   * When true, no context menu is offered, and every AssetContent is created read-only.
   */
  private boolean readOnly = false;
  private AssetTree.AssetInfo input;
  private List<UIAssetFilePath> filePaths;
  private IUIAssetFactory assetFactory = new UIAssetFactory();

  /**
   * Cache of AssetContent widgets, a new one is created as needed but then kept in this map for reuse if necessary.
   */
  private final Map<AssetInfo, AssetContent> assetInfoWidgets = new HashMap<AssetTree.AssetInfo, AssetContent>();
  /**
   * A single popup is reused and cleared for each right-click.
   */
  private PopupPanel contextMenu;

  private TitleViewMessages constants;

  /**
   * This is shared by all AssetContent widgets and forwards their changes.
   */
  private ViewChangeHandler handler = new EventHandler();
  /**
   * Once any view change has fired, this stays true. Every cached widget is then marked dirty, and
   * so is every widget created later, so assets first opened after an edit report the same state.
   */
  private boolean dirty = false;

  /**
   * CSS handles
   */

  private static final String STYLE_NAME = "content-AssetPanel";
  private static final String STYLE_SPLIT_CONTAINER = STYLE_NAME + "-splitContainer";
  private static final String STYLE_TREE_CELL = STYLE_NAME + "-splitContainer-treeCell";
  private static final String STYLE_CONTENT_CELL = STYLE_NAME + "-splitContainer-contentCell";
  private static final String STYLE_CONTENT_SECTION_CONTAINER = STYLE_NAME + "-contentSection";
  private static final String STYLE_CONTENT_SCROLL_CONTAINER = STYLE_NAME + "-contentScrollContainer";
  private static final String STYLE_CONTENT_CONTAINER = STYLE_NAME + "-contentContainer";
  private static final String STYLE_CONTEXT_MENU = STYLE_NAME + "-contextMenu";
  private static final String STYLE_CONTEXT_MENU_DISABLED = STYLE_CONTEXT_MENU + "-disabled";

  public AssetPanel(final TitleView titleView, final AssetInfo input, final List<UIAssetFilePath> filePaths, final boolean readOnly) {
    this.titleView = titleView;
    this.readOnly = readOnly;
    this.filePaths = filePaths;
    this.input = input;
    // This runs last because it needs input, readOnly and filePaths to be set already.
    initialize();
  }

  private void initialize() {
    this.constants = TitleViewMessageCache.getMessages();
    this.container = new SimpleContainer();

    this.container.setStyleName(STYLE_NAME);
    // A Composite must have its widget set before it is used; the container wraps the whole panel.
    initWidget(this.container);

    // Create the main asset structure tree
    this.assetTree = new AssetTree(this.input);

    // Create section on the right for asset content panels
    this.contentPanel = new VerticalPanel();
    this.contentPanel.setStyleName(STYLE_CONTENT_SECTION_CONTAINER);

    this.assetContent = new SimpleContainer();
    this.assetContent.setStyleName(STYLE_CONTENT_CONTAINER);
    this.scrollPanel = new ScrollPanel(this.assetContent);
    this.scrollPanel.setStyleName(STYLE_CONTENT_SCROLL_CONTAINER);
    this.contentPanel.add(this.scrollPanel);

    // Add a listener to the asset tree to draw the correct asset content on the right if the user selects the asset
    this.assetTree.addSelectionHandler(new SelectionHandler<TreeItem>() {

      @Override
      public void onSelection(SelectionEvent<TreeItem> event) {
        AssetContent widget = getAssetContent(event.getSelectedItem());
        AssetPanel.this.assetContent.setWidget(widget);
      }
    });

    // Setup the context menu
    this.contextMenu = new PopupPanel(true);
    this.contextMenu.addStyleName(STYLE_CONTEXT_MENU);

    // Listen for a context menu (right-click) event on the asset tree
    this.assetTree.addContextMenuHandler(new ContextMenuHandler() {

      @Override
      public void onContextMenu(ContextMenuEvent event) {
        showContextMenu(event);
      }
    });

    // Create the split container with a 1x2 Grid
    Grid splitContainer = new Grid(1, 2);
    splitContainer.setStyleName(STYLE_SPLIT_CONTAINER);

    // Add asset tree cell and content cell to the grid
    splitContainer.setWidget(0, 0, this.assetTree);
    splitContainer.getCellFormatter().setStyleName(0, 0, STYLE_TREE_CELL);
    splitContainer.setWidget(0, 1, this.contentPanel);
    splitContainer.getCellFormatter().setStyleName(0, 1, STYLE_CONTENT_CELL);

    this.container.setWidget(splitContainer);

    // Select the input asset info
    this.assetTree.setSelectedAssetInfo(this.input);
  }

  /**
   * @return a list of validation messages, or an empty list if there are no validation messages.
   */
  public List<AssetValidationMessage> validate(final boolean draft) {
    List<AssetValidationMessage> messages = new ArrayList<AssetValidationMessage>();

    // Create a list of tree items in the asset tree
    List<TreeItem> treeItems = new ArrayList<TreeItem>();
    // Only the top-level items are seeded here; their descendants are added while walking.
    for (int index = 0; index < this.assetTree.getItemCount(); index++) {
      treeItems.add(this.assetTree.getItem(index));
    }

    // Validate all tree items (including their children)
    validate(treeItems, messages, draft);
    return messages;
  }
  
  /**
   * Validates the given TreeItems and all of their descendants.
   */
  private void validate(final List<TreeItem> allTreeItems, final List<AssetValidationMessage> messages, final boolean draft) {
    // The list is consumed and refilled with children, which makes this a breadth-first walk of
    // the whole tree. Content widgets are built lazily, so validating creates and caches an
    // AssetContent for every node, not just the visited ones.
    while (allTreeItems.size() > 0) {
      TreeItem currentTreeItem = allTreeItems.remove(0);

      // Validate current tree item
      AssetContent widget = getAssetContent(currentTreeItem);
      messages.addAll(widget.validate(draft));

      // Add children to the list of TreeItems
      for (int index = 0; index < currentTreeItem.getChildCount(); index++) {
        allTreeItems.add(currentTreeItem.getChild(index));
      }
    }
  }


  /**
   * Sets the focus on a particular field in the asset panel.
   */
  public void setFocus(final AssetValidationMessage message) {
    AssetInfo assetInfo = message.getAsset();
    if (assetInfo != null) {

      // Show the asset corresponding to the validation message
      this.assetTree.setSelectedAssetInfo(message.getAsset());
      // This reads the cache directly instead of creating the widget, so it depends on the
      // selection above having produced the AssetContent.
      final AssetContent widget = this.assetInfoWidgets.get(message.getAsset());
      final Widget fieldWidget = message.getFieldWidget();

      // Set focus to the offending widget
      Scheduler.get().scheduleDeferred(new ScheduledCommand() {

        @Override
        public void execute() {
          widget.setFocus(fieldWidget);
        }
      });
    }
  }

  /**
   * @return the currently selected asset
   */
  public AssetInfo getSelectedAssetInfo() {
    return this.assetTree.getSelectedAssetInfo();
  }

  private void showContextMenu(final ContextMenuEvent event) {
    TreeItem selectedTreeItem = this.assetTree.getSelectedItem();
    AssetTree.AssetInfo selectedAssetInfo = this.assetTree.getSelectedAssetInfo();

    // We do not add context menu items if this is read-only or nothing is selected.
    if (!this.readOnly && selectedAssetInfo != null) {
      // The menu is rebuilt from scratch on every right-click, because which items apply depends
      // on the current selection and the current child counts.
      this.contextMenu.clear();

      // Track whether any items were added to the context menu.
      boolean hasItems = false;

      MenuBar menuBar = new MenuBar(true);
      MenuBar addItemBar = new MenuBar(true);

      // If the asset is a group asset we need to see which sub-assets can be added
      UIAssetDefinition assetDefinition = selectedAssetInfo.getDefinition();
      if (assetDefinition instanceof UIGroupAssetDefinition) {
        UIGroupAssetDefinition groupAssetDefinition = (UIGroupAssetDefinition) assetDefinition;
        // A group definition is taken to imply a UIGroupAsset; the cast fails otherwise.
        UIGroupAsset asset = (UIGroupAsset) selectedAssetInfo.getAsset();

        // Add a menu item for each child asset definition that can still be added
        boolean hasAddMenuItem = false;
        for (UIAssetDefinition assetDef : groupAssetDefinition.getChildren()) {
          // Make sure the maximum number of assets of a given type of asset has not been reached
          String assetType = assetDef.getAssetType();
          int existingCount = asset.getChildItems(assetType).size();
          int maximumCount = assetDef.getMaximumCount();
          // Batch edit swaps in the batch limit for each child type.
          if (this.input.isBatchEdit()) {
            maximumCount = assetDef.getBatchMaximumCount();
          }
          // Example: a maximum of 3 with 3 existing children leaves 0, and no add item is offered.
          // With 1 existing child, 2 are left and the item is shown. In batch edit the batch
          // maximum is used instead.
          int amountLeft = maximumCount - existingCount;

          if (amountLeft <= 0) {
            continue;
          }

          // Add the menu item according to the group asset definition
          hasAddMenuItem = true;
          Command addCommand = new AddAssetCommand(selectedTreeItem, asset, assetDef);
          addItemBar.addItem(assetDef.getDisplayName(), addCommand);
        }
        // Show the menu item
        if (hasAddMenuItem) {
          menuBar.addItem(new MenuItem(this.constants.assetTreeMenuItemAddText(), addItemBar));
          hasItems = true;
        }
      }

      // If there are more sibling assets than the minimum allowed then we can delete the given asset.
      // The parent of the root asset is null
      int minimumCount = assetDefinition.getMinimumCount();
      // Batch edit uses its own minimum, as with the maximum above.
      if (this.input.isBatchEdit()) {
        minimumCount = assetDefinition.getBatchMinimumCount();
      }

      UIAsset asset = selectedAssetInfo.getAsset();
      // Only the root has no parent, so the root is never offered for removal. Example: with a
      // minimum of 1, two siblings of this type allow removal, and a single one does not.
      UIGroupAsset parent = (UIGroupAsset) asset.getParentAsset();
      if (parent != null) {
        int countToUse = parent.getChildItems(asset.getAssetType()).size();
        if (countToUse > minimumCount) {
          String text = this.constants.assetTreeMenuItemRemoveText();

          // Add the menu item to remove the asset
          menuBar.addItem(new MenuItem(text, new RemoveAssetCommand(selectedTreeItem)));
          hasItems = true;
        }
      }

      // Set image from video / keyframes
      NeptuneApplication application = NeptuneApplication.getApplication();
      ContentComponent component = application.getComponent(ContentComponent.class);
      List<String> imageAssetTypes = component.getImageAssetTypes();
      final boolean isLicensed = component.isLicensedForVideoPreview();

      final String ASSET_LOGICALCLIP = "LOGICALCLIP";

      String assetType = asset.getAssetType();
      if (imageAssetTypes.contains(assetType)) {

        // Set image from keyframes
        String text = this.constants.assetTreeMenuItemSetImageFromKeyframesText();
        menuBar.addItem(new MenuItem(text, new SetImageFromKeyframesCommand(selectedTreeItem)));

        // Set image from snapshots
        text = this.constants.assetTreeMenuItemSetImageFromSnapshotsText();

        // Without a video preview licence the item is still listed, but with the disabled style
        // and a command that does nothing.
        if (isLicensed) {
          menuBar.addItem(new MenuItem(text, new SetImageFromSnapshotsCommand(selectedTreeItem)));
        } else {
          MenuItem menuItem = menuBar.addItem(new MenuItem(text, new DoNothingCommand(selectedTreeItem)));
          menuItem.setStyleName(STYLE_CONTEXT_MENU_DISABLED);
        }

        hasItems = true;
      }

      if (ASSET_LOGICALCLIP.equals(assetType)) {

        // Set mark in and mark out
        String text = this.constants.assetTreeMenuItemSetMarkInMarkOutFromKeyframesText();
        String text1 = this.constants.assetTreeMenuItemSetMarkInMarkOutFromVideoText();

        menuBar.addItem(new MenuItem(text, new SetMarkInMarkOutFromKeyframesCommand(selectedTreeItem)));

        if (isLicensed) {
          menuBar.addItem(new MenuItem(text1, new SetMarkInMarkOutFromVideoCommand(selectedTreeItem)));
        } else {
          MenuItem menuItem = menuBar.addItem(new MenuItem(text1, new DoNothingCommand(selectedTreeItem)));
          menuItem.setStyleName(STYLE_CONTEXT_MENU_DISABLED);
        }

        hasItems = true;

      }

      List<String> videoAssetTypes = component.getVideoAssetTypes();
      if (videoAssetTypes.contains(assetType)) {

        String text = this.constants.assetTreeMenuItemCreateImageFromVideoText();
        String text1 = this.constants.assetTreeMenuItemSetAvailTimeCodesFromVideoText();

        // Create image and set avail time codes from video if licensed for video preview, otherwise make them disabled
        if (isLicensed) {
          menuBar.addItem(new MenuItem(text, new CreateImageFromVideoCommand(selectedTreeItem)));
          menuBar.addItem(new MenuItem(text1, new SetAvailTimeCodesFromVideoCommand(selectedTreeItem)));
        } else {
          MenuItem menuItem = menuBar.addItem(new MenuItem(text, new DoNothingCommand(selectedTreeItem)));
          menuItem.setStyleName(STYLE_CONTEXT_MENU_DISABLED);
          MenuItem menuItem1 = menuBar.addItem(new MenuItem(text1, new DoNothingCommand(selectedTreeItem)));
          menuItem1.setStyleName(STYLE_CONTEXT_MENU_DISABLED);
        }

        hasItems = true;
      }

      // Suppress event
      event.preventDefault();
      event.stopPropagation();

      // Redraw menu
      if (hasItems) {
        this.contextMenu.add(menuBar);
        // Client coordinates are relative to the viewport, and the popup is positioned in page
        // coordinates. Example: clientX 120 with scrollLeft 300 places the menu at x 420.
        int x = event.getNativeEvent().getClientX() + Window.getScrollLeft();
        int y = event.getNativeEvent().getClientY() + Window.getScrollTop();
        // Negative positions are clamped to 0 so the popup never starts off the top or left edge.
        if (x < 0) {
          x = 0;
        }
        if (y < 0) {
          y = 0;
        }

        this.contextMenu.setPopupPosition(x, y);
        this.contextMenu.show();
      }
    }
  }

  private AssetContent getAssetContent(final TreeItem treeItem) {
    return getAssetContent(this.assetTree.getAssetInfo(treeItem));
  }

  /**
   * Get the AssetContent for the given assetInfo from the cache. If the widget does not yet exist, it is created and added to the cache after which it is returned.
   */
  private AssetContent getAssetContent(final AssetInfo assetInfo) {
    AssetContent widget = this.assetInfoWidgets.get(assetInfo);
    // A null AssetInfo yields null and is never cached.
    if (widget == null && assetInfo != null) {
      widget = new AssetContent(this.titleView, assetInfo, this.filePaths, this.readOnly);
      // A widget created after a change must start dirty like the existing ones, or it would
      // disagree with the rest of the panel.
      if (this.dirty) {
        widget.markDirty();
      }
      // The forwarding handler is attached only once, when a widget is created, so cached widgets
      // are not registered twice.
      widget.addViewChangeHandler(this.handler);
      this.assetInfoWidgets.put(assetInfo, widget);
    }
    return widget;
  }

  /**
   * Redraw the current AssetContent widget (without updating the cache).
   */
  public void redraw() {
    // This puts the asset content back into the scroll panel, replacing any keyframe or video
    // panel shown by a menu command, and resets the scroll position.
    showWidgetInScrollPanel(this.assetContent);
  }

  private void showWidgetInScrollPanel(final Widget widget) {
    // The scroll position is reset before the swap so that the new widget opens at its top-left.
    this.scrollPanel.scrollToLeft();
    this.scrollPanel.scrollToTop();
    this.scrollPanel.setWidget(widget);
  }

  /**
   * Update the cache with a new AssetContent widget for the given assetInfo, redraw the AssetContent for this assetInfo.
   */
  public void redraw(final AssetInfo assetInfo) {
    // Remove the cached widget and add a new one.
    this.assetInfoWidgets.put(assetInfo, null);
    this.assetContent.setWidget(getAssetContent(assetInfo));
    redraw();
    fireViewChangeEvent();
  }
  
  private void fireViewChangeEvent() {
    // Outside listeners are notified first, then every cached widget is marked dirty.
    fireEvent(new ViewChangeEvent());
    this.dirty = true;
    for (AssetContent content : this.assetInfoWidgets.values()) {
      if (content != null) {
        content.markDirty();
      }
    }
  }

  /**
   * The {@link Command} responsible for adding new children to assets.
   */
  private final class AddAssetCommand implements Command {

    private final TreeItem parentTreeItem;
    private final UIGroupAsset parentAsset;
    private final UIAssetDefinition assetDef;

    public AddAssetCommand(final TreeItem treeItem, final UIGroupAsset parentAsset, final UIAssetDefinition assetDefinition) {
      this.parentTreeItem = treeItem;
      this.parentAsset = parentAsset;
      this.assetDef = assetDefinition;
    }

    @Override
    public void execute() {
      // Create a new asset
      UIAsset newAsset = AssetPanel.this.assetFactory.createAsset(this.assetDef, true, AssetPanel.this.input.isBatchEdit());

      // Add the asset to the model
      this.parentAsset.addChild(newAsset);

      // Create a new (Tree)Item for the asset's info
      AssetInfo assetInfo = new AssetInfo(AssetPanel.this.input.getInput(), newAsset, this.assetDef, AssetPanel.this.input.isBatchEdit());

      // Add the asset info to the asset tree
      AssetPanel.this.assetTree.addTreeItem(assetInfo, this.parentTreeItem);

      // Hide the current context menu
      AssetPanel.this.contextMenu.hide();

      fireViewChangeEvent();
    }
  }

  /**
   * The {@link Command} responsible for removing children from assets.
   */
  private final class RemoveAssetCommand implements Command {

    private final TreeItem treeItem;

    /**
     * Constructor
     * 
     * @param treeItem the tree item that will be removed.
     */
    public RemoveAssetCommand(final TreeItem treeItem) {
      this.treeItem = treeItem;
    }

    @Override
    public void execute() {
      // Remove asset
      AssetInfo object = AssetPanel.this.assetTree.getAssetInfo(this.treeItem);
      // Removal is only offered when the asset has a parent, so the parent item is present here.
      AssetInfo parentObject = AssetPanel.this.assetTree.getAssetInfo(this.treeItem.getParentItem());
      ((UIGroupAsset) parentObject.getAsset()).removeChild(object.getAsset());

      // Remove asset info from tree
      removeTreeItem(this.treeItem);

      // Select the parent item
      AssetPanel.this.assetTree.setSelectedAssetInfo(parentObject);

      // Hide the current context menu
      AssetPanel.this.contextMenu.hide();
      
      fireViewChangeEvent();
    }

    // Removes the given tree item and all its children from the tree and from the AssetContent cache.
    private void removeTreeItem(final TreeItem treeItem) {
      // Remove children of the tree item first (recursively), last first since removing shifts the indices
      for (int index = treeItem.getChildCount() - 1; index >= 0; index--) {
        TreeItem childTreeItem = treeItem.getChild(index);
        removeTreeItem(childTreeItem);
      }

      // Remove the tree item from the tree
      treeItem.remove();
      // Remove the cached AssetContent for the tree item
      AssetPanel.this.assetInfoWidgets.remove(AssetPanel.this.assetTree.getAssetInfo(treeItem));
    }
  }

  /**
   * Like the other tool commands, this shows its panel in place of the asset content without
   * touching the cache. The panel is given this AssetPanel, and redraw() restores the normal
   * content.
   */
  private final class SetImageFromKeyframesCommand implements Command {

    private final TreeItem treeItem;

    public SetImageFromKeyframesCommand(final TreeItem treeItem) {
      this.treeItem = treeItem;
    }

    @Override
    public void execute() {

      AssetInfo object = AssetPanel.this.assetTree.getAssetInfo(this.treeItem);

      KeyframesSetImagePanel keyframesSetImagePanel = new KeyframesSetImagePanel();
      showWidgetInScrollPanel(keyframesSetImagePanel);

      keyframesSetImagePanel.setAssetInfo(object);
      keyframesSetImagePanel.setAssetPanel(AssetPanel.this);

      AssetPanel.this.contextMenu.hide();

    }
  }

  private final class SetMarkInMarkOutFromKeyframesCommand implements Command {

    private final TreeItem treeItem;

    public SetMarkInMarkOutFromKeyframesCommand(final TreeItem treeItem) {
      this.treeItem = treeItem;
    }

    @Override
    public void execute() {
      AssetInfo object = AssetPanel.this.assetTree.getAssetInfo(this.treeItem);

      KeyframesLogicalClipPanel keyframesLogicalClipPanel = new KeyframesLogicalClipPanel();
      showWidgetInScrollPanel(keyframesLogicalClipPanel);
      keyframesLogicalClipPanel.setAssetPanel(AssetPanel.this);
      keyframesLogicalClipPanel.setAssetInfo(object);

      AssetPanel.this.contextMenu.hide();

    }
  }

  private final class SetMarkInMarkOutFromVideoCommand implements Command {

    private final TreeItem treeItem;

    public SetMarkInMarkOutFromVideoCommand(final TreeItem treeItem) {
      this.treeItem = treeItem;
    }

    @Override
    public void execute() {

      AssetInfo object = AssetPanel.this.assetTree.getAssetInfo(this.treeItem);

      VideoLogicalClipPanel videoLogicalClipPanel = new VideoLogicalClipPanel();
      showWidgetInScrollPanel(videoLogicalClipPanel);

      videoLogicalClipPanel.setTitleView(AssetPanel.this.titleView);
      videoLogicalClipPanel.setAssetPanel(AssetPanel.this);
      videoLogicalClipPanel.setAssetInfo(object);

      AssetPanel.this.contextMenu.hide();

    }
  }

  private final class CreateImageFromVideoCommand implements Command {

    private final TreeItem treeItem;

    public CreateImageFromVideoCommand(final TreeItem treeItem) {
      this.treeItem = treeItem;
    }

    @Override
    public void execute() {

      AssetInfo object = AssetPanel.this.assetTree.getAssetInfo(this.treeItem);

      VideoSnapshotPanel videoSnapshotPanel = new VideoSnapshotPanel();
      showWidgetInScrollPanel(videoSnapshotPanel);

      videoSnapshotPanel.setTitleView(AssetPanel.this.titleView);
      videoSnapshotPanel.setAssetPanel(AssetPanel.this);

      videoSnapshotPanel.setAssetInfo(object);

      AssetPanel.this.contextMenu.hide();

    }
  }

  private final class SetAvailTimeCodesFromVideoCommand implements Command {

    private final TreeItem treeItem;

    public SetAvailTimeCodesFromVideoCommand(final TreeItem treeItem) {
      this.treeItem = treeItem;
    }

    @Override
    public void execute() {

      AssetInfo object = AssetPanel.this.assetTree.getAssetInfo(this.treeItem);

      VideoAvailTimeCodePanel videoAvailTimeCodePanel = new VideoAvailTimeCodePanel();
      showWidgetInScrollPanel(videoAvailTimeCodePanel);

      videoAvailTimeCodePanel.setTitleView(AssetPanel.this.titleView);
      videoAvailTimeCodePanel.setAssetPanel(AssetPanel.this);
      videoAvailTimeCodePanel.setAssetInfo(object);

      AssetPanel.this.contextMenu.hide();

    }
  }

  private final class SetImageFromSnapshotsCommand implements Command {

    private final TreeItem treeItem;

    public SetImageFromSnapshotsCommand(final TreeItem treeItem) {
      this.treeItem = treeItem;
    }

    @Override
    public void execute() {
      AssetInfo object = AssetPanel.this.assetTree.getAssetInfo(this.treeItem);

      SetVideoImagePanel setImageFromSnapshotsPanel = new SetVideoImagePanel();
      showWidgetInScrollPanel(setImageFromSnapshotsPanel);

      setImageFromSnapshotsPanel.setAssetInfo(object);
      setImageFromSnapshotsPanel.setAssetPanel(AssetPanel.this);

      AssetPanel.this.contextMenu.hide();

    }
  }

  /**
   * Command for disabled menu items.
   */
  private final class DoNothingCommand implements Command {

    public DoNothingCommand(final TreeItem treeItem) {}

    @Override
    public void execute() {

    }
  }

  /**
   * @return the input
   */
  public AssetInfo getInput() {
    return this.input;
  }

  /**
   * @return the height of this view in pixels, as laid out
   */
  public int getHeight() {
    return getOffsetHeight();
  }

  /**
   * Sets the height of the view scroll container. When called, it sets the height of the scroll container thus ensuring the AssetPanel height cannot change. This means when the container is resized the
   * scroll bar will appear when there is too much content.
   */
  public void setScrollHeight(final int height) {
    // The value is taken as CSS pixels.
    this.scrollPanel.setHeight(height + "px");
  }

  /**
   * Sets the width of the view scroll container. When called, it sets the width of the scroll container thus ensuring the AssetPanel width cannot change. This means when the container is resized the scroll
   * bar will appear when there is too much content.
   */
  public void setScrollWidth(final int width) {
    this.scrollPanel.setWidth(width + "px");
  }

  /**
   * Add a ViewChangeHandler to listen for view change events.
   */
  @Override
  public HandlerRegistration addViewChangeHandler(ViewChangeHandler handler) {
    return addHandler(handler, ViewChangeEvent.getType());
  }

  /**
   * This forwards view changes raised by any child AssetContent as a change of the whole panel.
   */
  private class EventHandler implements ViewChangeHandler {

    @Override
    public void onViewChange(ViewChangeEvent event) {
      fireViewChangeEvent();
    }
  }
}
