/*
 * Implements a popup for picking a rule action field from two linked trees. On the left, `tree`
 * shows a "matched" root built from the provider's variables, followed by copies of the caller's
 * roots reduced to their asset-level nodes. On the right, `fieldTree` is rebuilt for whichever
 * asset is chosen on the left. A third tree, `wholeTree`, is never shown; it holds the full items
 * and backs the search box, `fieldSelectorUtil` and the lookups that place a field under its
 * asset. Subclasses call `onClickHelper` to open the popup. Every pick then passes through
 * `onSelection` or the search handler into `setProperSelectedItem`, which selects the asset,
 * rebuilds the field tree and fires a `SelectionEvent`. Cancel and auto-close restore the choice
 * recorded when the popup opened.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.ericsson.cms.ui.common.client.util.UIPopupUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.Position;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Resizable;
import com.gwtext.client.widgets.ResizableConfig;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.event.ResizableListenerAdapter;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.I18nTitleMessages;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMTitleTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionFields;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.criteria.ItemSelectableHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeSearcher;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.util.FieldSelectorUtil;
import com.sysavio.cms.rules.ui.client.I18nRulesMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Concrete subclasses supply the criteria type and mode that decide which field objects count as
 * selectable, and open the popup through onClickHelper with a TextBoxWidget as the event source.
 */
public abstract class ActionFieldSelector extends PopupContainer
		implements HasSelectionHandlers<IFieldTreeObject>, ClickHandler,
		SelectionHandler<TreeItem> {
	/**
	 * One shared instance supplies the button, anchor and "me" labels for every selector.
	 */
	private static final I18nTitleMessages TitleMessages = new I18nTitleMessages();   

	/**
	 * Left asset tree; initializeTree registers this object as its selection handler, and
	 * onClickHelper puts the matched root at index 0.
	 */
	protected TreeWidget tree = new TreeWidget();
	
	/**
	 * Right field tree; setFieldTree replaces it with a new Tree on every call, so code must read
	 * the field at use time rather than keep a reference.
	 */
	private Tree fieldTree = new Tree();
	
	/**
	 * Hidden full tree that srchBox and fieldSelectorUtil are built around at construction; it is
	 * only ever cleared and refilled, never reassigned, so both keep seeing current content.
	 */
	private Tree wholeTree = new Tree();

	private VerticalPanel mainPanel = new VerticalPanel();

	private HorizontalPanel fieldPanel = new HorizontalPanel();

	private HorizontalPanel searchPanel = new HorizontalPanel();

	private HorizontalPanel expandPanel = new HorizontalPanel();

	private VerticalPanel leftContainer = new VerticalPanel();

	private VerticalPanel rightContainer = new VerticalPanel();

	private ScrollPanel assetScrollPanel = new ScrollPanel();

	private ScrollPanel fieldScrollPanel = new ScrollPanel();

	private Anchor expandBtn = new Anchor(TitleMessages.anchorExpandAll());

	private Anchor collapseBtn = new Anchor(TitleMessages.anchorCollapseAll());

	private Button okButton;

	private Button cancelButton;

	private Panel tab = null;

	private TabPanel popupTabPanel = null;

	/**
	 * Text box that opened the popup; setSelectedItem(null) writes to it, so it must be set by
	 * onClickHelper before any reset.
	 */
	private TextBoxWidget txtWidget = null;

	protected TreeItem selectedItem;
	
	/**
	 * The current choice, read by getSelectedField and updated by selection, setSelectedItem and
	 * setFieldItem.
	 */
	protected IFieldTreeObject selectedObject;

	/**
	 * Snapshot of selectedObject taken each time the popup opens; Cancel and auto-close restore
	 * it.
	 */
	protected IFieldTreeObject treeObject;
	
	protected I18nRulesMessages ruleMessages = new I18nRulesMessages();
	
	/**
	 * Created anew by each initializeTree call; it is null before the first open, which is why
	 * clearErrorMessage checks for null.
	 */
	protected LabelWidget messageArea;
	
	/**
	 * Set by setProperSelectedItem when a pick cannot be placed; while non-null the OK button
	 * shows it and keeps the popup open.
	 */
	protected String errorMessage;

	/**
	 * Restores the saved scroll position shortly after a mouse click on the left tree.
	 */
	private Timer timer;

	/**
	 * Each registration is kept so that reopening the popup can remove the old handler before
	 * adding a new one, instead of stacking handlers.
	 */
	private HandlerRegistration treeSelectionRegistration;

	private HandlerRegistration expandRegistration;

	private HandlerRegistration collapseRegistration;

	private HandlerRegistration closeRegistration;

	/**
	 * Base height for updateScrollPanelSize; it is 250 after each open and becomes height - 100
	 * when the popup is resized.
	 */
	private int scrollPanelHeight = 250;
	
	protected I18nTitleConstants titleConstants = new I18nTitleConstants();
	
	/**
	 * Stores the value of the vertical scroll position.
	 */
	private int currentPosition = 0;

	/**
	 * The search control box.
	 */
	private TreeSearcher srchBox = new TreeSearcher(wholeTree,
			new TreeSearchHandler(), new ActionItemSelectableHandler());
	
	/**
	 * Source of the variables that form the matched root; it is queried twice per open, once for
	 * each tree.
	 */
	protected IMatchedItemProvider matchedItemProvider;
	
	private FieldSelectorUtil fieldSelectorUtil = new FieldSelectorUtil(wholeTree);
		
	
	/**
	 * Only stores the provider; the widgets are assembled on each open by initializeTree.
	 */
	public ActionFieldSelector(IMatchedItemProvider matchedItemProvider) {
		this.matchedItemProvider = matchedItemProvider;
	}

	
	public static void clearCache(){
		
	}
	
	/**
	 * Returns the parent of a matched selection; plain fields and an empty selection give null.
	 */
	public IFieldTreeObject getSelectedFieldParent(){
		IFieldTreeObject currSelected = getSelectedField();
		if (currSelected instanceof MatchedItemTreeObj){
			return ((MatchedItemTreeObj)currSelected).getParent();
		}
		return null;
	}
	
	public IFieldTreeObject getSelectedField() {
		return selectedObject;
	}
	
	/**
	 * False when nothing is selected, because instanceof is false for null.
	 */
	public boolean isMatchedItem() {
		return getSelectedField() instanceof MatchedItemTreeObj;
	}
	
	/**
	 * Set the field selector item used to populate this field.
	 * @param treeObject
	 */
	public void setFieldItem(IFieldTreeObject treeObject){
		// Only records the object; the trees reflect it the next time onClickHelper runs.
		selectedObject = treeObject;
	}
	
	
	/**
	 * Resets the tree to have all nodes closed.
	 */
	protected void collapseTree() {
		// Works on the left asset tree only, closing each top-level item through collapseTreeItem.
		for (int i = 0; i < tree.getItemCount(); i++) {
			collapseTreeItem(tree.getItem(i));
		}
	}

	/**
	 * Sets a specific tree item to be closed, and recursively closes all
	 * children.
	 * 
	 * @param item
	 *            the tree item to be closed
	 */
	protected void collapseTreeItem(TreeItem item) {
		// Recursion stops at items that are already closed, so children under a closed item keep
		// whatever state they had.
		if (item.getState()) {
			item.setState(false);
			for (int i = 0; i < item.getChildCount(); i++) {
				collapseTreeItem(item.getChild(i));
			}
		}
	}


	/**
	 * Initializes the TreeSelector contents.
	 */
	protected void initializeTree() {
		// Runs on every open: it builds a new tab, tab panel, buttons and message label, and
		// places the reused panels into them.
		tab = new Panel();

		// Buttons must exist before the tab panel adds them further down.
		addButtons();

		popupTabPanel = new TabPanel();

		ResizableConfig config = new ResizableConfig();

		// Only the bottom-right corner can be dragged to resize.
		config.setHandles(Resizable.SOUTH_EAST);
		Resizable resizable = new Resizable(popupTabPanel, config);

		resizable.addListener(new ResizableListenerAdapter() {
			// Each scroll panel gets half the width less 3 px, and the height less 100 px for the
			// search row and buttons; a 600 by 350 panel gives two 297 by 250 scroll panels.
			public void onResize(Resizable self, int width, int height) {
				popupTabPanel.setWidth(width + "px");
				assetScrollPanel.setWidth((width / 2 - 3) + "px");
				fieldScrollPanel.setWidth((width / 2 - 3) + "px");
				popupTabPanel.setHeight(height + "px");
				assetScrollPanel.setHeight((height - 100) + "px");
				fieldScrollPanel.setHeight((height - 100) + "px");
				scrollPanelHeight = height - 100;
				
				// Keeps the glass layer behind the popup matched to its new size.
				fieldSelectorUtil.resizeGlass();
			}
		});

		addCloseHandler();

		assetScrollPanel.setWidget(tree);
		assetScrollPanel.setSize("300px", "250px");

		fieldScrollPanel.setWidget(fieldTree);
		fieldScrollPanel.setSize("300px", "250px");
		// The previous open may have left a resized height, so the base is reset to match the 250
		// px set above.
		scrollPanelHeight = 250;

		searchPanel.setWidth("100%");
		leftContainer.add(assetScrollPanel);

		expandPanel.setWidth("100%");
		expandPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		expandPanel.add(expandBtn);
		expandPanel.add(collapseBtn);

		rightContainer.add(expandPanel);
		rightContainer.add(fieldScrollPanel);

		searchPanel.add(getControlWidget());

		fieldPanel.add(leftContainer);
		fieldPanel.add(rightContainer);
		// The later calls further down turn on the glass and turn auto-hide back off; the later
		// setting is the one that stays.
		setAutoHideEnabled(true);

		// Without removing the old registration, every reopen would add another onSelection
		// handler to the same left tree.
		if (treeSelectionRegistration != null) {
			treeSelectionRegistration.removeHandler();
		}
		treeSelectionRegistration = tree.addSelectionHandler(this);

		messageArea = new LabelWidget();
		
		messageArea.addStyleName("red-txt");
		
		mainPanel.add(messageArea);

		// Runs after the new label exists, so the label is hidden and both scroll panels are
		// resized for its absence.
		clearErrorMessage();
		
		mainPanel.add(searchPanel);
		mainPanel.add(fieldPanel);

		tab.setTitle("All");

		tab.add(mainPanel);

		popupTabPanel.setResizeTabs(true);

		// These 600 by 350 starting sizes agree with the 300 by 250 scroll panels set above and
		// with the resize formula.
		popupTabPanel.setHeight(350);
		popupTabPanel.add(tab);
		popupTabPanel.setActiveTab(0);
		popupTabPanel.setWidth(600);
		popupTabPanel.setButtonAlign(Position.CENTER);
		popupTabPanel.addButton(okButton);
		popupTabPanel.addButton(cancelButton);
		 timer = new Timer(){
            @Override
            public void run(){
                assetScrollPanel.setScrollPosition(currentPosition);
            }
        };
		// Clicking the tree can make it scroll; the handlers below put the scroll back where it
		// was.
		addScrollHack();

		
		setGlassEnabled(true); 
		setAutoHideEnabled(false);
		
		setWidget(popupTabPanel);
	}
	
	/**
	 * A selection is invalid when it is null or its object does not support the subclass's
	 * criteria type and mode.
	 */
	protected boolean isInvalidFieldSelection(IFieldTreeObject treeObj) {
		if ((treeObj == null)
				||!treeObj.supportsCriteriaType(getCriteriaType(), getCriteriaMode())) {
			return true;
		}
		return false;
	}


	/**
	 * Adds mouse handlers that restore the current vertical scroll position
	 * every time the tree is clicked.
	 */
	private void addScrollHack() {
		// The position is saved on mouse down, before the tree reacts to the click.
		tree.addMouseDownHandler(new MouseDownHandler() {
			public void onMouseDown(MouseDownEvent event) {
				currentPosition = assetScrollPanel.getScrollPosition();
			}
		});

		tree.addMouseUpHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				// The 5 ms delay lets the tree finish its own handling and scrolling before the
				// saved position is restored.
				timer.schedule(5);
			}
		});
	}
	
	/**
	 * Searches each given root in turn, depth first, and returns the first item whose field type,
	 * asset type and field all match.
	 */
	protected TreeItem findNonMatchedItem(String assetType, String xpath,UIFieldType fieldType,
			List<TreeItem> treeItems) {
		for (TreeItem item : treeItems) {
			TreeItem foundItem = findFieldItem(item, assetType, xpath,fieldType);
			if (foundItem != null) {
				return foundItem;
			}
		}
		return null;
	}
	
	
	private TreeItem findFieldItem(TreeItem root, String assetType,
			String xpath,UIFieldType fieldType) {
		// Items with no user object are not matches themselves, but their children are still
		// searched.
		IFieldTreeObject rootObj = (IFieldTreeObject) root.getUserObject();
		if (rootObj != null&& rootObj.getFieldType().equals(fieldType)
				&& rootObj.getAssetType().equals(assetType) && rootObj.getField().equals(xpath)) {
			return root;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeItem item = findFieldItem(root.getChild(i), assetType, xpath,fieldType);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Builds a new matched root on each call; onClickHelper calls it twice so that the left tree
	 * and wholeTree each get their own item instances.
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
	 * Reads the provider's variables again on every call.
	 */
	protected MatchedItemIterator getMatchedItemTreeObj() {
		return new MatchedItemIterator(matchedItemProvider.getVariables());
	}


	protected abstract TreeItem getTreeItem(IFieldTreeObject vObj) ;
	
	
	/**
	 * Turns each provider variable into a matched root object whose wrapped object and parent are
	 * both that variable.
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
			// Asset variables are replaced by the result of cloneWithoutChildAssetFields before
			// wrapping.
			if (item instanceof AssetTreeObject) {
				item = ((AssetTreeObject) item)
						.cloneWithoutChildAssetFields();
			}			
			// The variable is passed as both arguments, so a matched root is its own parent;
			// findMatchedFieldItem relies on this to locate the root from any descendant's parent.
			return new MatchedItemTreeObj(item, item);
		}

	}
	
	/**
	 * Finds, under the given matched root, the item for matchedObj: first the child entries whose
	 * asset type and field equal the root identity, then a depth-first search inside them.
	 */
	protected TreeItem findMatchedFieldItem(TreeItem matchedItem,
			MatchedItemTreeObj matchedObj, TreeItem parentItemSelected) {


		String rootxpath = matchedObj.getParent().getField();
		String rootAssetPath = matchedObj.getParent().getAssetType();

		// A current selection in the left tree replaces the matched object's own parent as the
		// root identity.
		if(parentItemSelected != null){
			IFieldTreeObject parentObj =(IFieldTreeObject) parentItemSelected.getUserObject();
			rootxpath = parentObj.getField();
			rootAssetPath = parentObj.getAssetType();
		}
		
		String assetType = matchedObj.getAssetType();
		String xpath = matchedObj.getField();
		
		// a non-empty field that is not an xpath names the asset itself
		if (!rootxpath.isEmpty() && rootxpath.startsWith("/") == false) {
			rootAssetPath = rootxpath;
			rootxpath = "";
		}		
		// For example, a parent whose field is "Movie" is looked for as a root with asset type
		// "Movie" and an empty field, while a field "/a/b" is kept as an xpath.
		UIFieldType fieldType = matchedObj.getFieldType();
		
		for (int i = 0; i < matchedItem.getChildCount(); i++) {	
	
			// Every child of the matched root comes from MatchedItemIterator via TreeCreator, so
			// the cast to MatchedItemTreeObj holds for items built by getMatchedItems.
			MatchedItemTreeObj treeObj = (MatchedItemTreeObj) matchedItem.getChild(i).getUserObject();
			String miField =treeObj.getField();
			String miAssetType =treeObj.getAssetType();
			
			if (miAssetType.equals(rootAssetPath) && miField.equals(rootxpath)) {
				
				TreeItem item = findFieldItem(matchedItem.getChild(i),assetType, xpath,
						fieldType);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Occurs when the widget is clicked on.
	 * 
	 * @param event
	 *            the click event
	 */

	protected void onClickHelper(ClickEvent event,List<TreeItem> nonMatchedTreeItem, boolean nonMatchedAreShared) {
		// Resets state from any earlier open before anything is rebuilt.
		clearErrorMessage();
		
		// Cleared in place rather than replaced, because the search box and fieldSelectorUtil hold
		// this same Tree.
		wholeTree.clear();
		tree.clear();
		// The source must be a TextBoxWidget, or this cast fails.
		txtWidget = (TextBoxWidget) event.getSource();
		initializeTree();
				
		
		TreeItem matchedItem = getMatchedItems();	
		// Despite its name, this removes the children of complex entries from the left copy only;
		// wholeTree gets its own full copy below.
		addMatchedItemsToTrees(matchedItem);	
		// The matched root is always added first, even when empty, so the left tree's item 0 is
		// the matched root.
		tree.addItem(matchedItem);
		TreeItem wholeTreeItem=getMatchedItems();
		// wholeTree receives its matched root only when it has children, so its item 0 is the
		// matched root only in that case.
		if(wholeTreeItem!=null && wholeTreeItem.getChildCount()>0)
     	   wholeTree.addItem(wholeTreeItem);
		// The left tree receives reduced copies, while the caller's original items move into
		// wholeTree.
		addNonMatchedItemsToTrees(nonMatchedTreeItem);	
		// Clears any earlier search, now that wholeTree holds the new content.
		srchBox.reset();
			
       Widget widget = (Widget)event.getSource();        
       // Places the popup against the source widget, before the earlier selection is restored in
       // the trees.
       UIPopupUtils.showPopupSupportDiffBrowsers(widget, this);
       
		// Taken after the trees are filled, so Cancel returns to exactly the value the popup
		// opened with.
		treeObject = selectedObject;
		if(selectedObject != null && selectedObject instanceof MatchedItemTreeObj){
			setMatchingSelectedItem(selectedObject);	
		} else if (selectedObject != null) {

			setSelectedItem(selectedObject);
		}
		
		 fieldSelectorUtil.resizeGlass();
	}

	
	/**
	 * Looks first in the left tree's matched root; if that fails, it looks in wholeTree's matched
	 * root, which keeps the deeper fields the left copy lost when its complex children were
	 * removed.
	 */
	private void setMatchingSelectedItem(IFieldTreeObject selectedObject) {

		if(selectedObject != null && selectedObject instanceof MatchedItemTreeObj){
			
			// Any current left selection becomes the root identity used by findMatchedFieldItem.
			TreeItem parentItemSelected = tree.getSelectedItem();
			TreeItem item = findMatchedFieldItem(tree.getItem(0),
					(MatchedItemTreeObj) selectedObject, parentItemSelected);			
			
			if (item != null) {
				matchFieldItemFromLeftTree(item);
				return;				
			} else {
								
				// The left root's child count is used to decide whether wholeTree's item 0 is a
				// matched root, since both are built from the same provider in onClickHelper.
				if (tree.getItem(0).getChildCount() > 0) {
					item = findMatchedFieldItem(wholeTree.getItem(0),
							(MatchedItemTreeObj) selectedObject, parentItemSelected);
				}
				if (item != null) {
					matchFieldItemFromRightTree(item);
	 			}
			}

		}		
	}


	/**
	 * Selects the item in the left tree without firing tree events, shows its fields, scrolls to
	 * it and notifies listeners; selectedItem and selectedObject are not changed here.
	 */
	private void matchFieldItemFromLeftTree(TreeItem item) {
		tree.setSelectedItem(item, false);
		tree.ensureSelectedItemVisible();		
		setFieldTree(item, null);
		 assetScrollPanel.ensureVisible(item);	
		SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
	}

	/**
	 * Handles a match found only in wholeTree: it selects the item's root in the left tree, shows
	 * that root's fields with the item highlighted, then records the choice and fires an event.
	 */
	private void matchFieldItemFromRightTree(TreeItem item) {
		MatchedItemTreeObj selectedO = (MatchedItemTreeObj) item
				.getUserObject();
		IFieldTreeObject parentObj = selectedO.getParent();
		// A matched object with no parent is dropped without recording or firing anything.
		if (parentObj == null) {
			return;
		} else {
		TreeItem selectedTreeItem = findMatchedFieldItemParent(tree.getItem(0),
				parentObj);
	
			if (selectedTreeItem != null) {
				tree.setSelectedItem(selectedTreeItem, false);
				setFieldTree(selectedTreeItem, item);
				tree.ensureSelectedItemVisible();
			}	                      
		}
		selectedItem = item;
		selectedObject = selectedO;
		SelectionEvent.fire(this,selectedO);
	}

	/**
	 * Works like findMatchedFieldItem, but the root identity and the target both come from
	 * matchedObj; for a root whose field is empty or an xpath, it returns the matched root entry
	 * itself, because findFieldItem tests the root before its children.
	 */
	private TreeItem findMatchedFieldItemParent(TreeItem matchedItem,
			IFieldTreeObject matchedObj) {
		String rootxpath = matchedObj.getField();
		String rootAssetPath = matchedObj.getAssetType();

		String assetType = matchedObj.getAssetType();
		String xpath = matchedObj.getField();

		if (!rootxpath.isEmpty() && rootxpath.startsWith("/") == false) {
			rootAssetPath = rootxpath;
			rootxpath = "";
		}
		UIFieldType fieldType = matchedObj.getFieldType();

		for (int i = 0; i < matchedItem.getChildCount(); i++) {

			MatchedItemTreeObj treeObj = (MatchedItemTreeObj) matchedItem
					.getChild(i).getUserObject();
			String miField = treeObj.getField();
			String miAssetType = treeObj.getAssetType();

			if (miAssetType.equals(rootAssetPath) && miField.equals(rootxpath)) {

				TreeItem item = findFieldItem(matchedItem.getChild(i),
						assetType, xpath, fieldType);
				if (item != null) {
					return item;
				}
			}
		}
		return null;

	}

	
	/**
	 * Removes the children of entries whose data type is complex, comparing case-insensitively. A
	 * group with no user object has this applied to its direct children, one level down.
	 */
	private void addMatchedItemsToTrees(TreeItem matchedItem) {
		if(matchedItem.getChildCount() <= 0){
			return;
		}
		for (int i = 0; i < matchedItem.getChildCount(); i++) {
			TreeItem rootItem = matchedItem.getChild(i);
			IFieldTreeObject rootObj =(IFieldTreeObject) rootItem.getUserObject();
			if (rootObj == null && rootItem.getChildCount() > 0) {
				for (int j = 0; j < rootItem.getChildCount(); j++) {
					TreeItem childItem = rootItem.getChild(j);
					IFieldTreeObject childObj = (IFieldTreeObject)childItem.getUserObject();
					// Each child of a group with no object is assumed to carry a user object.
					if(childObj.getDataType().value().equalsIgnoreCase(UIDataType.COMPLEX.value())){
						childItem.removeItems();
					}					
				}
			} else if(rootObj != null && rootObj.getDataType().value().equalsIgnoreCase(UIDataType.COMPLEX.value()) && rootItem.getChildCount() > 0){
				rootItem.removeItems();
			}
		}
	}
	
	/**
	 * For each caller root, the left tree gets either a text-only label (no object), a childless
	 * license root, or a copy limited to asset-level nodes. Each original is moved into wholeTree
	 * afterwards.
	 */
	private void addNonMatchedItemsToTrees(List<TreeItem> nonMatchedTreeItem) {
				
		for(TreeItem item:nonMatchedTreeItem){
			IFieldTreeObject treeObj = (IFieldTreeObject) item.getUserObject();
			
			if (treeObj == null) {
				// The label keeps the root's text; onSelection recognises the "me" root by
				// comparing this text.
				TreeItem meItem = new TreeItem(item.getText());
				tree.addItem(meItem);
			} else {
				if (treeObj instanceof LicenseTreeObject) {
					tree.addItem(addLicenseRootOnly(item));
				} else {
					
					tree.addItem(addAssetTreeItems(item));
				}
			}
			
		}
		
		// The originals are moved only after every copy has been built from them.
		for(TreeItem item:nonMatchedTreeItem){
		     wholeTree.addItem(item);
		}
		
	}

	/**
	 * Handles selections from both the left tree and the current fieldTree, since setFieldTree
	 * registers this object on each new field tree.
	 */
	@Override
	public void onSelection(SelectionEvent<TreeItem> event) {
		clearErrorMessage();
		
		TreeItem item = (TreeItem) event.getSelectedItem();
		IFieldTreeObject treeObj = (IFieldTreeObject) item.getUserObject();
	

		// Object-less items are never kept selected; only the "me" label opens its field list.
		if (treeObj == null) {
			item.setSelected(false);		
			if (TitleMessages.treeItemMe().equalsIgnoreCase(item.getText())) {
				setFieldTree(item, null);
			}
			return;
		}

		
		Object sourceTree = event.getSource();
		
		if (!isInvalidFieldSelection (treeObj)) {
			selectedItem = item;			
			selectedObject = (IFieldTreeObject) item.getUserObject();
			// A valid pick is recorded, then routed so the matching asset and field tree are
			// shown.
			setProperSelectedItem(item);
		}else if(matchedSpecialCase(treeObj)){
				setFieldTree(item, null);
				item.setSelected(false);
		}else if(sourceTree instanceof TreeWidget){
			setFieldTree(item, null);
			item.setSelected(false);
		} else {
			// An invalid field picked in the field tree is deselected, and the license root in the
			// left tree is deselected as well.
			item.setSelected(false);
			TreeItem lItem = fieldSelectorUtil.findLicenseRoot(tree);
			if (lItem != null) {
				lItem.setSelected(false);
			}
		} 	
	}
	/**
	 * True for an asset, or for a matched item wrapping one, whose asset type is PACKAGE or SERIES
	 * in any case and whose field is empty. For example, "series" with field "" gives true, while
	 * "SERIES" with field "/x" gives false.
	 */
	private boolean matchedSpecialCase(IFieldTreeObject treeObj) {
		String assetType =treeObj.getAssetType();
		String field = treeObj.getField();
		
		if(treeObj instanceof AssetTreeObject){
			if(("PACKAGE".equalsIgnoreCase(assetType) && field.isEmpty()) ||
					("SERIES".equalsIgnoreCase(assetType) && field.isEmpty())){
				return true;
			}
			
		}else if(treeObj instanceof MatchedItemTreeObj){
			IFieldTreeObject userObject = ((MatchedItemTreeObj)treeObj).getUserObject();
			assetType = userObject.getAssetType();
			field = userObject.getField();
			if(("PACKAGE".equalsIgnoreCase(assetType) && field.isEmpty()) ||
					("SERIES".equalsIgnoreCase(assetType) && field.isEmpty())){
				return true;
			}
		}
		return false;
	}

	@Override
	public HandlerRegistration addSelectionHandler(
			SelectionHandler<IFieldTreeObject> handler) {
		// Listeners receive the chosen field object from the match and routing methods, not the
		// raw TreeItem.
		return addHandler(handler, SelectionEvent.getType());
	}
	
	/**
	 * Together with getCriteriaMode, decides which objects isInvalidFieldSelection lets through.
	 */
	protected abstract CriteriaType getCriteriaType();
	
	protected abstract UiCriteriaMode getCriteriaMode();

	/**
	 * Tree search handler that retrieves the corresponding field tree based on
	 * the selected asset.
	 */
	private class TreeSearchHandler implements SelectionHandler<TreeItem> {
		@Override
		public void onSelection(SelectionEvent<TreeItem> event) {
			TreeItem item = (TreeItem) event.getSelectedItem();
			IFieldTreeObject fieldTree = (IFieldTreeObject) item
					.getUserObject();
			// Invalid search hits are deselected and go no further.
			if (isInvalidFieldSelection(fieldTree)) {
				item.setSelected(false);
				return;
			}
			 try{
			// Routes the hit like a direct pick, then clears any left-tree selection without
			// firing events.
			setProperSelectedItem(item);
			 if(tree != null) {
					TreeItem selectedItem = tree.getSelectedItem();
					if (selectedItem != null) {
						tree.setSelectedItem(null, false);
					}
				}
			 } catch(Exception e){}
			 finally{
			 // Focus returns to the search box even when routing throws; the exception is
			 // discarded.
			 srchBox.setFocus();
			 }
				
			 
					
		}
	}
	
	/**
	 * The search box asks this handler which items it may offer; items without an object or
	 * rejected by the criteria are not offered.
	 */
	private class ActionItemSelectableHandler implements ItemSelectableHandler {

		@Override
		public boolean isSelectable(TreeItem item) {
			Object usrObj = item.getUserObject();
			if (usrObj == null) {
				return false;
			}

			return !isInvalidFieldSelection((IFieldTreeObject)usrObj);
		}

	}

	/**
	 * Adds the ok and cancel buttons to the popup.
	 */
	private void addButtons() {
		okButton = new Button(TitleMessages.buttonOK(),
				new ButtonListenerAdapter() {
					public void onClick(Button button, EventObject e) {
							// hasError displays the pending message, so OK leaves the popup open
							// until a valid pick clears errorMessage.
							if(!hasError()){							
								// false marks the close as not automatic, so the close handler
								// does not restore the snapshot.
								hide(false);
							}
					}
				});

		cancelButton = new Button(TitleMessages.buttonCancel(),
				new ButtonListenerAdapter() {
					public void onClick(Button button, EventObject e) {
						// Puts back the selection taken at open; hide(true) marks the close as
						// automatic, so the close handler restores the same snapshot a second
						// time.
						setSelectedItem(treeObject);
						hide(true);
						
					}
				});
	}

	/**
	 * Null clears the text box and the selection. Otherwise the object is looked up in wholeTree
	 * first and routed from there; failing that, it is selected silently in the left tree.
	 */
	protected void setSelectedItem(IFieldTreeObject treeObj) {
		if (treeObj == null) {
			txtWidget.setValue(null);
			txtWidget.setText(null);
			txtWidget.setTitle(null);

			selectedObject = null;
			selectedItem = null;
			return;
		}

		String assType = treeObj.getAssetType();
		String xpath = treeObj.getField();

		// findItem matches on asset type and field; a matched object only matches matched items,
		// while a plain object can match either kind.
		TreeItem item = findItem(treeObj, assType, xpath, wholeTree);
		if(item != null){
			setProperSelectedItem(item);
		}else{
		
		item =  findItem(treeObj, assType, xpath, tree);
		tree.setSelectedItem(item, false);
		tree.ensureSelectedItemVisible();
		if (item != null) {
			assetScrollPanel.ensureVisible(item);
		}
		}
		// The object passed in is recorded even when no item was found, in which case selectedItem
		// ends up null.
		selectedObject = treeObj;
		selectedItem = item;
	}

	/**
	 * Generates the component that creates the search control box.
	 * 
	 * @return the component for the control widget
	 */
	private Widget getControlWidget() {
		return srchBox;
	}

	/**
	 * Adds a close handler to the popup. When the popup is auto-closed resets
	 * the currently selected tree item.
	 */
	private void addCloseHandler() {
		// initializeTree calls this on each open, so the old close handler is removed first.
		if (closeRegistration != null) {
			closeRegistration.removeHandler();
		}
		closeRegistration = addCloseHandler(new CloseHandler<PopupPanel>() {
			@Override
			public void onClose(CloseEvent<PopupPanel> event) {
				if (event.isAutoClosed()) {					
					// Only automatic closes restore the snapshot; OK hides with autoClosed false.
					setSelectedItem(treeObject);
				}
			}
		});
	}

	/**
	 * Copies a root using the object's simple display name, or the original text when there is no
	 * object, then adds asset-level children.
	 */
	private TreeItem addAssetTreeItems(TreeItem rootItem) {
		TreeItem item = null;
		IFieldTreeObject treeObj = (IFieldTreeObject)rootItem.getUserObject();
		if (treeObj != null) {				
			item = new TreeItem(treeObj
					.getSimpleDisplayName());
			item.setUserObject(treeObj);
		}else{
			item = new TreeItem(rootItem.getText());
		}
		if(rootItem.getChildCount() > 0){
			addFieldTreeFieldChildren(item, rootItem);
		}
		 return item;
	}

	/**
	 * Copies only children whose objects are asset, license, subscription profile or subscription
	 * field nodes; other children, and everything beneath them, are left out of the left tree.
	 */
	private void addFieldTreeFieldChildren( TreeItem item,
			TreeItem treeItem) {
		if (treeItem.getChildCount() <= 0) {
			return;
		}
		for(int i=0; i<treeItem.getChildCount(); i++){
			TreeItem itemChild = treeItem.getChild(i);
			IFieldTreeObject findObj = (IFieldTreeObject) itemChild.getUserObject();
			
			if (findObj instanceof AssetTreeObject || findObj instanceof LicenseTreeObject || findObj instanceof UiSubscriptionProfile||
					findObj instanceof UiSubscriptionFields) {
				TreeItem child = new TreeItem(findObj.getSimpleDisplayName());
				child.setUserObject(findObj);
				item.addItem(child);
				
				if(itemChild.getChildCount() > 0 ){
					addFieldTreeItemChildren(itemChild, child);
				}
			}
		}
	}

	/**
	 * Applies the same filter one level deeper; the first argument is the source item and the
	 * second is the copy being built.
	 */
	private void addFieldTreeItemChildren(TreeItem treeItem, TreeItem child2) {
		if(treeItem.getChildCount() <= 0){
			return;
		}
		for(int i=0; i<treeItem.getChildCount(); i++){
			TreeItem itemChild = treeItem.getChild(i);
			IFieldTreeObject obj = (IFieldTreeObject) itemChild.getUserObject();
			
			if (obj instanceof AssetTreeObject || obj instanceof LicenseTreeObject || obj instanceof UiSubscriptionProfile ||
					obj instanceof UiSubscriptionFields) {
				TreeItem child = new TreeItem(obj.getSimpleDisplayName());
				child.setUserObject(obj);
				child2.addItem(child);
				
				if(itemChild.getChildCount() > 0 ){
					addFieldTreeItemChildren(itemChild, child);
				}
				
			}			
		}
	}

	/**
	 * License roots are copied without children; their fields come from fieldSelectorUtil when the
	 * root is selected.
	 */
	private TreeItem addLicenseRootOnly(
			TreeItem rootItem) {
		IFieldTreeObject treeObj = (IFieldTreeObject)rootItem.getUserObject();
		TreeItem item = new TreeItem(treeObj.getSimpleDisplayName());
		item.setUserObject(treeObj);
		
		 return item;
	}

	/**
	 * Constructs the field tree based on the asset tree item selected.
	 * 
	 * @param item
	 *            the selected asset tree item
	 * @param selectedItem
	 *            the field item to select in the field tree, or null
	 */

	private void setFieldTree(TreeItem item, TreeItem selectedItem) {
		// A new Tree is built on every call, and this object listens to it so that field picks
		// reach onSelection.
		fieldTree = new Tree();
		
		fieldTree.addSelectionHandler(this);
		
		List<TreeItem> fieldRootItemList = new ArrayList<TreeItem>();
		IFieldTreeObject assetObj = (IFieldTreeObject) item.getUserObject();
		// The root list depends on the kind of object: no object means the "me" children, and
		// license, matched and other assets each have their own lookup.
		if (assetObj == null) {
			fieldRootItemList = fieldSelectorUtil.findMEChildren();

		} else if (assetObj instanceof LicenseTreeObject) {
			fieldRootItemList = fieldSelectorUtil.findLicenseObjectChildren(assetObj.getDataType(), assetObj
					.getSimpleDisplayName());
		} else if (assetObj instanceof MatchedItemTreeObj) {
			fieldRootItemList = findMatchedItemChildren(assetObj);
		} else {
			String fAssetType = assetObj.getAssetType();
			String fXPath = assetObj.getField();
			fieldRootItemList = fieldSelectorUtil.findChildren(fAssetType, fXPath);
		}
		
		if(fieldRootItemList != null){
		// Each root is copied and its descendants are built from the object model's children, not
		// from the source tree items.
		for (TreeItem treeItem : fieldRootItemList) {				
				IFieldTreeObject treeObj = (IFieldTreeObject)treeItem.getUserObject();
				TreeItem item2 = new TreeItem(treeObj.getSimpleDisplayName());
				item2.setUserObject(treeObj);						 
				fieldTree.addItem(item2);				
				if (treeObj.getChildren() != null && !treeObj.getChildren().isEmpty()) {
					addFieldTreeFieldChildren(treeObj, item2);
				}
			}		
		}
		
		// The field to highlight is found again in the new tree by asset type and field, because
		// its item belongs to a different tree.
		if(selectedItem != null){
			IFieldTreeObject selectedObj = (IFieldTreeObject)selectedItem.getUserObject();
			TreeItem foundSelectedItem = null;
			foundSelectedItem = findItem(selectedObj, selectedObj.getAssetType(), selectedObj.getField(), fieldTree);
				if(foundSelectedItem != null){					
					fieldScrollPanel.setWidget(fieldTree);
					fieldTree.setSelectedItem(foundSelectedItem, false);
					fieldTree.ensureSelectedItemVisible();
					fieldScrollPanel.ensureVisible(foundSelectedItem);		
				}
		}else {
			fieldScrollPanel.setWidget(fieldTree);
		}

		// Each call replaces the handler on each anchor. The handlers read the fieldTree field, so
		// they act on the tree that is current when clicked.
		if (expandRegistration != null) {
			expandRegistration.removeHandler();
		}
		if (collapseRegistration != null) {
			collapseRegistration.removeHandler();
		}
		expandRegistration = expandBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				expandAll(fieldTree);
			}
		});

		collapseRegistration = collapseBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				collapseAll(fieldTree);
			}
		});
	}

	/**
	 * Returns true when some descendant is selected. It closes each open child whose subtree holds
	 * no selection, so the path to the selected item stays open. An open item that is itself
	 * selected is still closed and does not count. For example, with A open and its leaf B
	 * selected, B reports true, A stays open and the call returns true.
	 */
	private boolean collapseHelper(TreeItem parent) {
		boolean result = false;
		for (int i = 0; i < parent.getChildCount(); i++) {
			TreeItem item = parent.getChild(i);
			boolean childResult = collapseHelper(item);
			if ((item.getState() && !childResult)) {
				item.setState(false, false);
			} else if (childResult || (item.isSelected())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Top-level items are closed only when no selected item lies beneath them; the second false
	 * argument suppresses open and close events.
	 */
	protected void collapseAll(Tree tree) {
		for (int i = 0; i < tree.getItemCount(); i++) {
			TreeItem item = tree.getItem(i);
			if (item.getState() && !collapseHelper(item)) {
				item.setState(false, false);
			}
		}
	}

	/**
	 * Opens every item at every depth without firing events.
	 */
	protected void expandAll(Tree tree) {
		for (int i = 0; i < tree.getItemCount(); i++) {
			TreeItem item = tree.getItem(i);
			if (!item.getState()) {
				item.setState(true, false);
			}
			expandHelper(item);
		}
	}

	private void expandHelper(TreeItem parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			TreeItem item = parent.getChild(i);
			item.setState(true, false);
			expandHelper(item);
		}
	}

	/**
	 * Searches all of wholeTree, depth first, for a matched item whose wrapped object has the same
	 * asset type and field as assetObj's wrapped object, and the same non-null child count. It
	 * returns that item's non-asset children, or an empty list when nothing matches.
	 */
	private List<TreeItem> findMatchedItemChildren(IFieldTreeObject assetObj) {
		List<TreeItem> itemList = new ArrayList<TreeItem>();
		TreeItem rootItem = null;
			Iterator<TreeItem> iterator = wholeTree.treeItemIterator();
			while (iterator.hasNext()) {
				TreeItem item = iterator.next();
				IFieldTreeObject findObj = (IFieldTreeObject) item
						.getUserObject();
				if (!(findObj instanceof MatchedItemTreeObj)) {
					continue;
				}
				IFieldTreeObject assetO = ((MatchedItemTreeObj) findObj)
						.getUserObject();
				String assetType = assetO.getAssetType();
				String xpath = assetO.getField();

				// assetObj must be a MatchedItemTreeObj; setFieldTree calls this only for that
				// kind.
				if (assetType.equals(((MatchedItemTreeObj) assetObj)
						.getUserObject().getAssetType())
						&& xpath.equals(((MatchedItemTreeObj) assetObj)
								.getUserObject().getField())
						&& assetObj.getChildren() != null
						&& assetO.getChildren() != null
						&& (assetObj.getChildren()).size() == (assetO
								.getChildren()).size()) {

					rootItem = item;
					break;
				}
			}
		
		
		if(rootItem != null && rootItem.getChildCount() > 0){
			for(int i=0; i<rootItem.getChildCount(); i++){
				TreeItem child = rootItem.getChild(i);
				IFieldTreeObject findObj = (IFieldTreeObject) child
						.getUserObject();				
				if(!(findObj instanceof AssetTreeObject)){
					itemList.add(child);
				}		
			}
			return itemList;
		}		
		return itemList;
	}

	/**
	 * Returns the first item, in depth-first order, with equal asset type and field; items without
	 * an object are skipped.
	 */
	private TreeItem findItem(IFieldTreeObject origObj, String assetType, String xpath, Tree tree) {
		
		Iterator<TreeItem> iterator = tree.treeItemIterator();
		while (iterator.hasNext()) {
			TreeItem item = iterator.next();
			IFieldTreeObject findObj = (IFieldTreeObject) item.getUserObject();
			
			if (findObj == null) {
				continue;
			}
			String fAssetType = findObj.getAssetType();
			String fXPath = findObj.getField();
			
			if (findObj instanceof MatchedItemTreeObj && origObj instanceof MatchedItemTreeObj && assetType.equals(fAssetType)
					&& xpath.equals(fXPath)) {
				return item;
			} else if (!(origObj instanceof MatchedItemTreeObj) && assetType.equals(fAssetType)
					&& xpath.equals(fXPath)) {
				return item;
			}
		}
		return null;
	}
	
	
	/**
	 * Builds a field tree item's children from the object model. Under a matched parent, each
	 * child is wrapped with that parent and expanded recursively. Under a subscription profile,
	 * only one level is added. Anything else is expanded recursively as plain objects.
	 */
	private void addFieldTreeFieldChildren(IFieldTreeObject treeObj, TreeItem item){
		
		List<IFieldTreeObject> treeObjList = treeObj.getChildren();
		for (IFieldTreeObject treeO : treeObjList) {
			TreeItem child = new TreeItem(treeO.getSimpleDisplayName());	
			item.addItem(child);
			if(treeObj instanceof MatchedItemTreeObj){
			// The wrapper chain gives every matched field a parent link back toward its matched
			// root, which getParentAsset and matchFieldItemFromRightTree follow.
			MatchedItemTreeObj obj = new MatchedItemTreeObj(treeO, treeObj);
			child.setUserObject(obj);
			if (treeO.getChildren() != null && !treeO.getChildren().isEmpty()) {
				addFieldTreeChildren(obj, child);
			}

			}else if(treeObj instanceof UiSubscriptionProfile){
				child.setUserObject(treeO);				
			}else {
				child.setUserObject(treeO);
				if (treeO.getChildren() != null && !treeO.getChildren().isEmpty()) {
				addFieldTreeChildren(treeO, child);
				}
			}
		}
		
	}
	
	/**
	 * Same as the overload above, but without the one-level limit for subscription profiles.
	 */
	private void addFieldTreeChildren(IFieldTreeObject treeObj, TreeItem item) {

		List<IFieldTreeObject> treeObjList = treeObj.getChildren();
		for (IFieldTreeObject treeO : treeObjList) {
			TreeItem child = new TreeItem(treeO.getSimpleDisplayName());
			item.addItem(child);
			if (treeObj instanceof MatchedItemTreeObj) {
				MatchedItemTreeObj obj = new MatchedItemTreeObj(treeO, treeObj);
				child.setUserObject(obj);
				if (treeO.getChildren() != null
						&& !treeO.getChildren().isEmpty()) {
					addFieldTreeChildren(obj, child);
				}
			} else {
				child.setUserObject(treeO);
				if (treeO.getChildren() != null
						&& !treeO.getChildren().isEmpty()) {
					addFieldTreeChildren(treeO, child);
				}
			}
		}
		

	}
	

	
	/**
	 * True when wholeTree holds an item with the same asset type and field.
	 */
	private boolean matchedFieldTree(TreeItem item) {
		
		IFieldTreeObject findObj = (IFieldTreeObject) item
				.getUserObject();
		String fAssetType = findObj.getAssetType();
		String fXPath = findObj.getField();
		TreeItem foundItem = findItem(findObj,fAssetType, fXPath, wholeTree);
		
		if(foundItem != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the left tree holds an item with the same asset type and field, meaning the item
	 * is itself an asset there.
	 */
	private boolean matchedTree(TreeItem item){
				
		IFieldTreeObject findObj = (IFieldTreeObject) item
				.getUserObject();
		String fAssetType = findObj.getAssetType();
		String fXPath = findObj.getField();
		TreeItem foundItem = findItem(findObj,fAssetType, fXPath, tree);
		
		if(foundItem != null) {
			return true;
		}
		return false;
	}

	
	/**
	 * Routes a pick to its asset, checking in order: matched items, subscription fields, licenses,
	 * PMM titles, left-tree assets, then fields known to wholeTree. Each branch selects the asset
	 * in the left tree without events, rebuilds the field tree and fires a SelectionEvent. If none
	 * applies, an error message is set instead, and OK then refuses to close.
	 */
	public void setProperSelectedItem(TreeItem item) {
		
		IFieldTreeObject assetObj = (IFieldTreeObject) item.getUserObject();
		if (assetObj != null && assetObj instanceof MatchedItemTreeObj) {
			setMatchingSelectedItem(assetObj);	
		}else if(assetObj != null && assetObj instanceof UiSubscriptionFields){
			// Subscription fields are shown under the "me" root.
			TreeItem meRoot =fieldSelectorUtil.findMeRoot();
			tree.setSelectedItem(meRoot, false);	
			tree.ensureSelectedItemVisible();
			 setFieldTree(meRoot, item);			 
			SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
			 assetScrollPanel.ensureVisible(meRoot);	
		}else if(matchedLicense(item)) {
			TreeItem licenseRoot = fieldSelectorUtil.findLicenseRoot(tree);
			tree.setSelectedItem(licenseRoot, false);	
		    tree.ensureSelectedItemVisible();
			 setFieldTree(licenseRoot, item);
			SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
			assetScrollPanel.ensureVisible(licenseRoot);
		} else if (assetObj!= null && matchedPMM(item)) {
			TreeItem assetItem = fieldSelectorUtil.findPMMItem(((PMMTitleTreeObject) assetObj)
					.getField(),tree);
			tree.setSelectedItem(assetItem, false);	
			tree.ensureSelectedItemVisible();
			setFieldTree(assetItem, null);
			SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
			assetScrollPanel.ensureVisible(assetItem);
		}else if(assetObj!= null && matchedTree(item)){
			TreeItem assetItem = findItem(assetObj, assetObj.getAssetType(), assetObj.getField(), tree);
			 tree.setSelectedItem(assetItem, false);			 	 
			 tree.ensureSelectedItemVisible();
			 // The asset is selected itself, so no field is highlighted.
			 setFieldTree(assetItem, null);
			SelectionEvent.fire(this,(IFieldTreeObject)item.getUserObject());
			assetScrollPanel.ensureVisible(assetItem);
		}else if (matchedFieldTree(item)) {
			// When no parent asset is found, the left selection is cleared and the field tree is
			// left unchanged, but the event still fires.
			TreeItem assetItem = getAssetItem(item);
			 tree.setSelectedItem(assetItem, false);		
			 tree.ensureSelectedItemVisible();
			 if (assetItem != null) {
				 setFieldTree(assetItem, item);
			 }
			SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
		} else {
			IFieldTreeObject fieldObj = (IFieldTreeObject) item.getUserObject();
			// The message names the data type of the rejected field.
			errorMessage = ruleMessages.operatorNotSupportSelectedRHSField(fieldObj.getDataType().getDataTypeName());
			
		}
	}
	
	private boolean matchedLicense(TreeItem item) {
		IFieldTreeObject findObj = (IFieldTreeObject) item
				.getUserObject();
		if (findObj instanceof LicenseTreeObject) {
			return true;
		}		
		return false;
	}
	
	private boolean matchedPMM(TreeItem item) {
		IFieldTreeObject findObj = (IFieldTreeObject) item
				.getUserObject();
		if (findObj instanceof PMMTitleTreeObject) {
			return true;
		}		
		return false;
	}
	
	/**
	 * Maps a field item to its asset's item in the left tree via getParentAsset; null when there
	 * is no parent asset.
	 */
	private TreeItem getAssetItem(TreeItem fieldItem) {
		IFieldTreeObject fieldObj = (IFieldTreeObject) fieldItem
				.getUserObject();
		String assetType = fieldObj.getAssetType();
		
		IFieldTreeObject assetObj = getParentAsset(assetType, fieldObj);
		if (assetObj == null) {
			return null;
		}
		
		return findItem(assetObj,assetObj.getAssetType(), assetObj.getField(), tree);
	}
	
	/**
	 * Strips a trailing "/FILE" in any case, so "Movie/file" becomes "Movie". Matched fields are
	 * then tied to the matched item equal to their parent; plain fields go to the first left-tree
	 * item with the trimmed asset type.
	 */
	private IFieldTreeObject getParentAsset(String assetType, IFieldTreeObject origObject) {
		String assetTypeNew = assetType;
		if(assetType.toUpperCase().endsWith("/FILE")){
			assetTypeNew =  assetType.substring(0, assetType.length() - "/FILE".length());
		}
		if(tree == null){
			return null;
		}
		
		Iterator<TreeItem> iterator = tree.treeItemIterator();
		while (iterator.hasNext()) {
			TreeItem item = iterator.next();			
			IFieldTreeObject findObj = (IFieldTreeObject) item.getUserObject();
			if (findObj == null) {
				continue;
			}
			
			if (findObj instanceof MatchedItemTreeObj && origObject instanceof MatchedItemTreeObj) {
				IFieldTreeObject parent = ((MatchedItemTreeObj)origObject).getParent();
				if (parent.getAssetType().equals(findObj.getAssetType())
						&& parent.getField().equals(findObj.getField())) {
					return findObj;
				}
			} else if (!(origObject instanceof MatchedItemTreeObj) && assetTypeNew.equals(findObj.getAssetType())) {
				return findObj;
			}
		}
		
		return null;
	}
	
	/**
	 * Shows the pending message as a side effect when it reports an error.
	 */
	private boolean hasError() {
		if(errorMessage != null){
			showErrorMessage(errorMessage);
			return true;
		}
		return false;
	}
	
	
	private void clearErrorMessage() {
	
		// errorMessage is reset on every call. The message area is hidden only while it is showing.
		errorMessage = null;
		if (messageArea != null && messageArea.isVisible()) {
			messageArea.setVisible(false);
			updateScrollPanelSize();
		}
	}

	/**
	 * Requires initializeTree to have run, since messageArea is created there.
	 */
	protected void showErrorMessage(String errMsg) {
		messageArea.setVisible(true);
		messageArea.setText(errMsg);
		// The label is made visible and filled in before resizing, so its offset height counts
		// against the panels.
		updateScrollPanelSize();
	}

	private void updateScrollPanelSize() {
		// The base is the current scroll panel height, 250 px until the popup is resized. A visible
		// message takes its own height off both panels; for example, a 20 px message leaves 230 px.
		int height = scrollPanelHeight -  messageArea.getOffsetHeight();
		
		assetScrollPanel.setHeight(height + "px");
		fieldScrollPanel.setHeight(height + "px");
	}

}
