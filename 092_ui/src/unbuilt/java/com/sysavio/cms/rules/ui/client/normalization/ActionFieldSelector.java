/*
 * Implements a glass-backed field-picker popup opened from a text box click, with an asset tree on
 * the left, the fields of the chosen asset on the right, and a search box over a hidden full tree.
 * Each onClickHelper call rebuilds the popup through initializeTree. It then fills the asset tree
 * with a stripped copy of the matched items plus structural copies of the supplied roots, and puts
 * the complete items into wholeTree, which both the search and the field lookups walk. Selections
 * from either visible tree, or from a search hit, go through setProperSelectedItem, which selects
 * the owning asset, rebuilds fieldTree and fires a SelectionEvent carrying the chosen field
 * object. Subclasses supply the criteria type and mode that decide which fields may be picked. The
 * current choice lives in selectedObject, and treeObject keeps the opening value so Cancel or an
 * auto-close can revert to it.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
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
import com.google.gwt.user.client.Window;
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
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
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
import com.sysavio.cms.rules.ui.client.RulesMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Popup for field selection: shows an asset tree on the left and the fields of the selected asset on the right,
 * with a search box over all fields, and fires a selection event when a field is chosen.
 */
public abstract class ActionFieldSelector extends PopupContainer implements HasSelectionHandlers<IFieldTreeObject>, ClickHandler, SelectionHandler<TreeItem>{

	/**
	 * Left-hand asset tree, protected so subclasses can reach it. After onClickHelper it holds the
	 * stripped matched root as item 0, followed by copies of the other roots with their plain
	 * field children left out.
	 */
	protected TreeWidget  tree = new TreeWidget();
	/**
	 * Right-hand tree listing the fields under the selected asset. setFieldTree replaces this
	 * reference with a new Tree on every call, so any code keeping the old instance ends up
	 * looking at a stale tree.
	 */
	private Tree fieldTree = new Tree();
	/**
	 * Hidden tree holding the full, unstripped items. The search box walks it, and the find
	 * helpers read field children from it, so it must be filled before any lookup runs.
	 */
	private Tree wholeTree = new Tree();
	private VerticalPanel  mainPanel = new VerticalPanel();
	private HorizontalPanel fieldPanel = new HorizontalPanel(); 
	private HorizontalPanel searchPanel = new HorizontalPanel(); 
	private HorizontalPanel expandPanel = new HorizontalPanel();
	private VerticalPanel leftContainer = new VerticalPanel();
	private VerticalPanel rightContainer = new VerticalPanel();
	private ScrollPanel assetScrollPanel = new ScrollPanel();
	private ScrollPanel fieldScrollPanel = new ScrollPanel();
	private Anchor expandBtn = new Anchor("Expand All");
	private Anchor collapseBtn = new Anchor("Collapse All");
    private Button okButton;
    private Button cancelButton;
    

	private Panel tab = null;
	private TabPanel popupTabPanel = null;
	/**
	 * Text box that opened the popup, recorded by onClickHelper. setSelectedItem clears it when
	 * reverting to a null selection, so it must already be set before that call.
	 */
	private TextBoxWidget txtWidget = null;
	 /**
	  * Current choice: selectedItem is the tree item and selectedObject its field object.
	  * onSelection and setSelectedItem keep the two in step, while setFieldItem sets only the
	  * object.
	  */
	 protected TreeItem selectedItem;
	 protected IFieldTreeObject selectedObject;
	 
	 /**
	  * Selection captured when the popup opens. Cancel and an auto-close both pass it back to
	  * setSelectedItem.
	  */
	 protected IFieldTreeObject treeObject;
	 
	 
	 protected RulesMessages ruleMessages = (RulesMessages) GWT.create(RulesMessages.class);
	 
	 /**
	 * Where error messages are posted to as the search is happening
	 */
	protected LabelWidget messageArea;
	/**
	 * Error message found during search.
	 */
	protected String errorMessage;
	 /**
	  * Puts currentPosition back into the asset scroll panel. It is recreated on each
	  * initializeTree, and the mouse-up handler reads this field, so it always schedules the
	  * newest timer.
	  */
	 private Timer timer;
	 
	 protected TitleConstants titleConstants = (TitleConstants)GWT.create(TitleConstants.class);
	 

	/**
	 * Asset scroll offset recorded on mouse-down and restored by the timer.
	 */
	private int currentPosition = 0;
	/**
	 * Guards the asset-tree selection handler and the scroll handlers. The tree outlives each
	 * initializeTree call and would otherwise gain duplicate handlers on every opening.
	 */
	private boolean treeHandlersAdded = false;
	/**
	 * These registrations are kept so each rebuild can remove the previous close, expand and
	 * collapse handlers before adding new ones.
	 */
	private HandlerRegistration closeHandlerReg;
	private HandlerRegistration expandReg;
	private HandlerRegistration collapseReg;
	/**
	 * Height in pixels of both scroll panels before the message label is subtracted.
	 * initializeTree resets it to 250, and a resize sets it to the new height minus 100.
	 */
	private int scrollPanelHeight = 250;
	 
   /**
    * Search box over wholeTree. Chosen hits go to TreeSearchHandler, and
    * ActionItemSelectableHandler limits which hits can be picked.
    */
   private TreeSearcher srchBox = new TreeSearcher(wholeTree, new TreeSearchHandler(), new ActionItemSelectableHandler());
  
   /**
    * The matched items provider instance to get matched items for a given provider 
    */
   protected IMatchedItemProvider matchedItemProvider;
   
   /**
    * Simple cache for the last active constructed tree.
    */
   private static TreeWidget lastActiveTree;
   
   /**
    * The ActionFieldSelector constructor which will be invoked passing an instance of IMatchedItemProvider which is required to get matched items for the provider instance.
    * 
    * @param matchedItemProvider
    */
    public ActionFieldSelector(IMatchedItemProvider matchedItemProvider) {
    	// Only stores the provider; no widgets are built until onClickHelper calls initializeTree.
    	this.matchedItemProvider = matchedItemProvider;
    	
      }

    /**
     * Clears the {@link #lastActiveTree}.
     */
    public static void clearCache(){
    	lastActiveTree = null;
    }
    
    /**
     * Returns a parent only for a matched selection; any other selection, or none, gives null.
     */
    public IFieldTreeObject getSelectedFieldParent(){
    	IFieldTreeObject currSelected = getSelectedField();
    	if(currSelected instanceof MatchedItemTreeObj){
    		return((MatchedItemTreeObj)currSelected).getParent();
    	}
    	return null;
    }
    
    public IFieldTreeObject getSelectedField(){
    	return selectedObject;
    }
    
    public boolean isMatchedItem(){
    	return getSelectedField() instanceof MatchedItemTreeObj;
    }
    
    public void setFieldItem(IFieldTreeObject treeObject){
    	
    	// Sets only the object, without touching any tree. The next onClickHelper uses it to
    	// preselect the matching item when the popup opens.
    	this.selectedObject = treeObject;
    }
    
    /**
     * Collapse the tree
     */
    protected void collapseTree() {
        // Walks the top-level items of the asset tree; each branch stops descending at the first
        // closed node.
        for (int i = 0; i < tree.getItemCount(); i++) {
            collapseTreeItem(tree.getItem(i));
        }
    }
    
    protected void collapseTreeItem(TreeItem item) {
        // Recursion descends only through expanded nodes, and setState with one argument also
        // fires the tree's close events.
        if (item.getState()) { // if node is expanded
            item.setState(false);
            for (int i = 0; i < item.getChildCount(); i++) {
                collapseTreeItem(item.getChild(i));
            }
        }
    }
    
		/**
	  * Builds the popup content: trees, search box, buttons and resize handling.
		*/
		protected void initializeTree() {
			// Runs on every popup opening. The tab panel, tab, buttons, message label and timer
			// are created anew, while the trees, scroll panels and containers are long-lived
			// fields reused across openings.
			tab = new Panel();
			addButtons();
			popupTabPanel = new TabPanel(); 
		
		  // Only the south-east corner handle is enabled.
		  ResizableConfig config = new ResizableConfig();
		  config.setHandles(Resizable.SOUTH_EAST);
		  Resizable resizable = new Resizable(popupTabPanel, config);
		  resizable.addListener(new ResizableListenerAdapter() {

			@Override
			public void onResize(Resizable self, int width, int height) {
				
				// Each scroll panel gets half the width less 3px and the height less 100px. For
				// example, a resize to 800 by 500 gives panels 397px wide and 400px high, and
				// scrollPanelHeight becomes 400 for later message-label adjustments.
				popupTabPanel.setWidth(width + "px");
				assetScrollPanel.setWidth((width/2 - 3) + "px");
				fieldScrollPanel.setWidth((width/2 - 3)+ "px");
				popupTabPanel.setHeight(height + "px");
				assetScrollPanel.setHeight((height - 100) + "px");
				fieldScrollPanel.setHeight((height - 100) + "px");
				scrollPanelHeight = height - 100;
				// Keeps the glass covering the page after the popup grows.
				resizeGlass();
			}
			  
		  });
		  // Swaps in a fresh close handler, removing the one added on the previous opening.
		  addCloseHandler();
		  assetScrollPanel.setWidget(tree);
		  // The starting size matches scrollPanelHeight, which is reset alongside it so a height
		  // from an earlier resize is not carried into this opening.
		  assetScrollPanel.setSize("300px", "250px");
		  fieldScrollPanel.setWidget(fieldTree);
		  fieldScrollPanel.setSize("300px", "250px");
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
		  setAutoHideEnabled(true);
		
		  // Registered once for the lifetime of this object, because the tree is reused across
		  // openings.
		  if(!treeHandlersAdded){
			  tree.addSelectionHandler(this);
		  }
		
		  messageArea = new LabelWidget();
		  messageArea.addStyleName("red-txt");
		  mainPanel.add(messageArea);
		  // The label is added before this call, so clearErrorMessage finds it visible, hides it
		  // and sizes both panels back to the full 250px.
		  clearErrorMessage();
		  mainPanel.add(searchPanel);
		  mainPanel.add(fieldPanel);
			tab.setTitle("All");
			tab.add(mainPanel);
		  popupTabPanel.setResizeTabs(true);
		  // The popup starts at 600 by 350; the resize listener takes over sizing afterwards.
		  popupTabPanel.setHeight(350);
		  popupTabPanel.add(tab);
		  popupTabPanel.setActiveTab(0);
		  popupTabPanel.setWidth(600);
		  popupTabPanel.setButtonAlign(Position.CENTER);
		  popupTabPanel.addButton(okButton);
	      popupTabPanel.addButton(cancelButton);
	      
    		timer = new Timer() {
    			@Override
    			public void run() {
    				assetScrollPanel.setScrollPosition(currentPosition);
    			}
    		};
		  // Scroll handlers are attached once, together with the selection handler. The flag is
		  // only set here, after both checks, so both checks see the same value on the first
		  // opening.
		  if(!treeHandlersAdded){
			  addScrollHack();
			  treeHandlersAdded = true;
		  }
		  
		  setGlassEnabled(true);
		  // This later call wins, so the popup is left with auto-hide off while the glass covers
		  // the page.
		  setAutoHideEnabled(false);
		  setWidget(popupTabPanel);
		}
		
			/**
			 * Checks to ensure the current field selection is valid
			 * @param treeObj
			 * @return
			 */
		  protected boolean isInvalidFieldSelection(IFieldTreeObject treeObj){
			  // A field is invalid when it is absent or does not support the subclass's criteria
			  // type in its criteria mode. onSelection, the search handler and the selectable
			  // check all share this rule.
			  return treeObj == null || !treeObj.supportsCriteriaType(getCriteriaType(), getCriteriaMode());
		  }
		  
		  // restores the asset tree scroll position after a click on the tree
		  private void addScrollHack(){
				tree.addMouseDownHandler(new MouseDownHandler(){
			
					@Override
					public void onMouseDown(MouseDownEvent event) {
						// Records the offset before the click is handled.
						currentPosition = assetScrollPanel.getScrollPosition();
					}
					
				});
			
				tree.addMouseUpHandler(new MouseUpHandler(){
					@Override
					public void onMouseUp(MouseUpEvent event) {
						// A 5ms delay lets the click's own handling run first; the timer then puts
						// the recorded offset back.
						timer.schedule(5);
					}
				});
		  }
    
    /**
     * Finds the field tree item with the given asset type, xpath and field type.
     * @param assetType
     * @param xpath
     * @param fieldType
     * @param treeItems
     * @return
     */
    protected TreeItem findNonMatchedItem(String assetType, String xpath, UIFieldType fieldType, List<TreeItem> treeItems){
    	// Checks each root in list order and returns the first hit, so a field present under two
    	// roots resolves to the earlier one.
    	for(TreeItem item : treeItems){
    		TreeItem foundItem = findFieldItem(item, assetType, xpath, fieldType);
    		if(foundItem != null){
    			return foundItem;
    		}
    	}
    	return null;
    } 
    
    private TreeItem findFieldItem(TreeItem root, String assetType, String xpath, UIFieldType fieldType){
    	
    	// Pre-order, depth-first search: the node is tested before its children. Items without a
    	// user object are skipped, but their children are still searched. A hit needs equal field
    	// type, asset type and field path.
    	IFieldTreeObject rootObj = (IFieldTreeObject)root.getUserObject();
    	if(rootObj != null && rootObj.getFieldType().equals(fieldType)){
    		if(rootObj.getAssetType().equals(assetType)){
    			 if(rootObj.getField().equals(xpath)){
    				 return root;
    			 } 
    		} 
    	}
    	// The first matching descendant in child order wins.
    	for(int i = 0; i < root.getChildCount(); i++){
    		TreeItem item = findFieldItem(root.getChild(i), assetType, xpath, fieldType);
    		if(item != null){
    			return item;
    		}
    	}
    	return null;
    }
    
    /**
     * Returns the Matched items tree item.  
     * @return
     */
    protected TreeItem getMatchedItems(){

    	  // Always returns a new root labelled with the matched caption, even when it has no
    	  // children. onClickHelper calls this twice because one copy is stripped for the asset
    	  // tree and the other stays complete for wholeTree.
    	  TreeItem matchedItem = new TreeItem(titleConstants.matched()); 
    	  MatchedItemIterator iterator = getMatchedItemTreeObj();
		  while(iterator.hasNext()){
			  // Each variable from the provider becomes a converted subtree built for the current
			  // criteria type and mode.
			  matchedItem.addItem(TreeCreator.convertToTreeItem(iterator.next(), getCriteriaType(), getCriteriaMode()));
		  }
		  return matchedItem;
    }
    
    /**
    * Retrieves the iterator to walk through the tree object that contains the variables to the matched items.
    * @return
    */
    protected MatchedItemIterator getMatchedItemTreeObj(){
    	// The provider is queried again on every call, so each opening builds from its current
    	// variables.
    	return new MatchedItemIterator(matchedItemProvider.getVariables());
    }
    
    /**
    * Not implemented here; always returns null.
    * @param tree  
    * @param matchedItem
    * @return
    */
    protected TreeItem findMatchedFiieldItemInTree(Tree tree, MatchedItemTreeObj matchedItem){
    	return null;
    }  
   /**
   * Searches the children of the matched item for the field item of the given matched object,
   * under the root identified by the selected parent item or the object's parent.
   * 
   * @param matchedItem
   * @param matchedObj
   * @param parentItemSelected
   * @return
   */
    protected TreeItem findMatchedFieldItem(TreeItem matchedItem, MatchedItemTreeObj matchedObj, TreeItem parentItemSelected) {

    	// The search root defaults to the matched object's parent; a selected asset item, when
    	// given, overrides it.
    	String  rootxpath = matchedObj.getParent().getField();
    	String rootAssetPath =  matchedObj.getParent().getAssetType();
    	if(parentItemSelected != null){
    		 IFieldTreeObject parentObj = (IFieldTreeObject)parentItemSelected.getUserObject();
    		  rootxpath = parentObj.getField();
       	     rootAssetPath =  parentObj.getAssetType();
    	}
		 String assetType = matchedObj.getAssetType();
	     String xpath = matchedObj.getField();
		 // A root path without a leading slash is treated as an asset type, and the path becomes
		 // empty. For example, a parent field of Episode makes the loop look for a child with
		 // asset type Episode and an empty field, while a field of /a/b is kept as it is.
		 if(!rootxpath.isEmpty() && !rootxpath.startsWith("/")){
	    		rootAssetPath = rootxpath;
	    		rootxpath = "";
	    	}
		 UIFieldType fieldType = matchedObj.getFieldType();
    	// Only direct children of the matched root are candidate roots, and each must carry a
    	// MatchedItemTreeObj or the cast fails. The first candidate whose subtree holds an item
    	// with the target's asset type, path and field type wins.
    	for(int i = 0; i < matchedItem.getChildCount(); i++){
    		  MatchedItemTreeObj treeObj = (MatchedItemTreeObj) matchedItem.getChild(i).getUserObject();
    		  String miField = treeObj.getField();
    		  String miAssetType = treeObj.getAssetType();
    			  if(miAssetType.equals(rootAssetPath) && miField.equals(rootxpath)){
    				  TreeItem item =  findFieldItem(matchedItem.getChild(i),assetType, xpath, fieldType);
       	    		  if(item != null){
       	    			  return item;
       	    		  }
    			  }
    	}
    	return null;
	}
   /**
     * @param item
     * @return
     */
    protected abstract TreeItem getTreeItem(IFieldTreeObject item);
    
    /**
     * Builds the trees, shows the popup next to the clicked widget and selects the current field.
     * @param event
     * @param nonMatchedTreeItem
     * @param nonMatchedAreShared
     */
    protected void onClickHelper(ClickEvent event, List<TreeItem> nonMatchedTreeItem, boolean nonMatchedAreShared) {
    	// Error state and both data trees are emptied before being refilled for this opening.
    	clearErrorMessage();
        wholeTree.clear();
        tree.clear();
       
        // The click source must be a TextBoxWidget; it is kept so a revert to no selection can
        // clear its text.
        final TextBoxWidget txtWidget = (TextBoxWidget) event.getSource();
        this.txtWidget = txtWidget;
        TreeItem matchedItem = null;
        //  the initialization of the tree causes the popup to be constructed.
        initializeTree();
        
        matchedItem = getMatchedItems();
        // Strips the complex matched items in this copy down to leaves before it joins the asset
        // tree.
        addMatchedItemsToTrees(matchedItem);
        
        // The matched root always becomes item 0 of the asset tree, even when empty;
        // setMatchingSelectedItem reads it by that index.
        tree.addItem(matchedItem);
        // A second, unstripped copy goes into wholeTree only when it has children, so wholeTree
        // item 0 is the matched root only in that case.
        TreeItem wholeTreeItem = getMatchedItems();
        if(wholeTreeItem != null && wholeTreeItem.getChildCount() > 0){
        	wholeTree.addItem(wholeTreeItem);
        }
        
       // Non-matched roots are added after the matched root, in list order.
       addNonMatchedItemsToTrees(nonMatchedTreeItem);

        srchBox.reset();
        final Widget widget = (Widget)event.getSource();
		
		setPopupPositionAndShow(new PositionCallback(){

			@Override
			public void setPosition(int offsetWidth, int offsetHeight) {
				// Places the popup's top-left corner on the text box's top-left corner, whatever
				// the popup's own size.
				setPopupPosition(widget.getAbsoluteLeft(), widget.getAbsoluteTop());	
			}
			
		});
		//set tree object so we can revert back to it if cancel is clicked
		treeObject = selectedObject;
		// treeObject is captured before preselection so Cancel returns to the value the popup
		// opened with. Matched objects need the matched-root search; others use the general
		// lookup.
		if(selectedObject != null && selectedObject instanceof MatchedItemTreeObj){
			setMatchingSelectedItem(selectedObject);
		}else if(selectedObject != null){
			setSelectedItem(selectedObject);
		}
		resizeGlass();	
    }
    
    private void setMatchingSelectedItem(IFieldTreeObject selectedObject){
   	 
   	 //set proper selected item
   	 TreeItem selectedItem = null;
   	 // The currently selected asset item, if any, decides which matched root is searched.
   	 TreeItem parentItemSelected = tree.getSelectedItem();
		if(selectedObject != null && selectedObject instanceof MatchedItemTreeObj){
		 // First looks under the matched root of the asset tree. Complex children there were
		 // stripped, so fields beneath them are only found in the wholeTree copy.
		 selectedItem =  findMatchedFieldItem(tree.getItem(0), (MatchedItemTreeObj)selectedObject,parentItemSelected);
		 if(selectedItem == null){
			 //check rightTree for node; it holds the matched root only when matched items exist
			 if(tree.getItem(0).getChildCount() > 0){
				 TreeItem rightMatchedItem = wholeTree.getItem(0);
				 selectedItem =  findMatchedFieldItem(rightMatchedItem, (MatchedItemTreeObj)selectedObject,parentItemSelected);
			 }
				 // On a hit in the full copy, the asset tree selects the matched entry the object
				 // belongs to, and the field tree is rebuilt with the hit highlighted. The event
				 // fires only when the found object has a parent.
				 if(selectedItem != null){
					 MatchedItemTreeObj selectedO = (MatchedItemTreeObj)selectedItem.getUserObject();
					 IFieldTreeObject parentObj = selectedO.getParent();
					 if(parentObj != null){
						 TreeItem selectedTreeItem = findMatchedFieldItemParent(tree.getItem(0), parentObj);
						 if(selectedTreeItem != null){
							 tree.setSelectedItem(selectedTreeItem, false);
							 setFieldTree(selectedTreeItem, selectedItem);
							 tree.ensureSelectedItemVisible();
						 }
						 this.selectedItem = selectedItem;
						 this.selectedObject = selectedO;
							SelectionEvent.fire(this, selectedO);	
					 }
				 }
		 } else{
			 // Found directly in the asset tree: it is selected there without events, and the
			 // field tree shows its fields with nothing highlighted.
			 tree.setSelectedItem(selectedItem, false);
			 tree.ensureSelectedItemVisible();
			 setFieldTree(selectedItem, null);
			assetScrollPanel.ensureVisible(selectedItem);
			SelectionEvent.fire(this, (IFieldTreeObject)selectedItem.getUserObject());	
		 }
	}
   
  }
    
    /**
     * Works like findMatchedFieldItem, but the root and the target come from the same object. The
     * root key uses its field, moved into the asset type when it lacks a leading slash, while the
     * target keeps the original asset type and field. For example, an object with asset type A and
     * field Episode looks for a child with asset type Episode and an empty field, then searches it
     * for A, Episode and the same field type.
     */
    private TreeItem findMatchedFieldItemParent(TreeItem matchedItem, IFieldTreeObject matchedObj){
    	
    	String  rootxpath = matchedObj.getField();
    	String rootAssetPath =  matchedObj.getAssetType();
    	
		 String assetType = matchedObj.getAssetType();
	     String xpath = matchedObj.getField();
		 if(!rootxpath.isEmpty() && !rootxpath.startsWith("/")){
	    		rootAssetPath = rootxpath;
	    		rootxpath = "";
	    	}
		 UIFieldType fieldType = matchedObj.getFieldType();
    	for(int i = 0; i < matchedItem.getChildCount(); i++){
    		  MatchedItemTreeObj treeObj = (MatchedItemTreeObj) matchedItem.getChild(i).getUserObject();
    		  String miField = treeObj.getField();
    		  String miAssetType = treeObj.getAssetType();
    			  if(miAssetType.equals(rootAssetPath) && miField.equals(rootxpath)){
    				  TreeItem item =  findFieldItem(matchedItem.getChild(i),assetType, xpath, fieldType);
       	    		  if(item != null){
       	    			  return item;
       	    		  }
    			  }
    	}
    	return null;
    }
    
    /**
     * Adds nothing. It empties every direct matched child whose data type is COMPLEX, comparing
     * type values ignoring case. A child with no user object is treated as a group, and its own
     * COMPLEX children are emptied instead, one level down only. Their fields come back through
     * setFieldTree, which reads wholeTree's complete copy.
     */
    private void addMatchedItemsToTrees(TreeItem matchedItem) {
    	// remove the children of complex matched items
    	if(matchedItem.getChildCount()>0){
    		for(int i = 0; i < matchedItem.getChildCount();i++){
    			TreeItem rootItem = matchedItem.getChild(i);
    			IFieldTreeObject rootObj = (IFieldTreeObject)rootItem.getUserObject();
    			
    			if(rootObj != null){
    				if(rootObj.getDataType().value().equalsIgnoreCase(UIDataType.COMPLEX.value())){
    					if (rootItem.getChildCount() > 0 ){
    						rootItem.removeItems();
    					}
    				}
    			} else {
    				if(rootItem.getChildCount() > 0){
    					for(int j = 0; j < rootItem.getChildCount(); j++){
    						TreeItem childItem = rootItem.getChild(j);
    						IFieldTreeObject childObj = (IFieldTreeObject)childItem.getUserObject();
    						if(childObj.getDataType().value().equalsIgnoreCase(UIDataType.COMPLEX.value())){
    							childItem.removeItems();
    						}
    						
    					}
    				}
    				
    			}
    		}
    	}
	}
    
    /**
     * The asset tree gets new items. Asset and other objects keep only their structural
     * descendants, license roots keep no children, and items without an object become text-only
     * placeholders. The original items, with every field, then go into wholeTree.
     */
    private void addNonMatchedItemsToTrees(List<TreeItem> nonMatchedTreeItem){
    	for(TreeItem item : nonMatchedTreeItem){
    		 
    		IFieldTreeObject treeObj = (IFieldTreeObject)item.getUserObject();
    		if(treeObj != null){
    			if(treeObj instanceof AssetTreeObject ){
    			tree.addItem(addAssetTreeItems(item));
    			} else if (treeObj instanceof LicenseTreeObject){
    				tree.addItem(addLicenseRootOnly(item));
    			} else {
    				tree.addItem(addAssetTreeItems(item));
    				continue;
    			}
    		} else {
    			TreeItem meItem = new TreeItem(item.getText());
    			tree.addItem(meItem);
    		}
    	}
    	for(TreeItem item : nonMatchedTreeItem){
    		wholeTree.addItem(item);
    	}
    }
    
    /** 
     * Handles selection in the asset and field trees.
     */
   public void onSelection(SelectionEvent<TreeItem> event) 
   {
       // Handles both the asset tree and every fieldTree, since setFieldTree registers this object
       // on each new Tree. A pickable field goes to setProperSelectedItem. A PACKAGE or SERIES
       // root, or any unpickable item in the asset tree, shows its fields and drops the highlight.
       // An unpickable field in the field tree is only deselected, together with the license root.
       clearErrorMessage();
	   TreeItem item = (TreeItem)event.getSelectedItem();
       IFieldTreeObject treeObj = (IFieldTreeObject)item.getUserObject();
       if(treeObj != null) {
	       Object sourceTree = event.getSource();
      	  	if(!isInvalidFieldSelection(treeObj))
    		{
    			  selectedItem = item;
    			  selectedObject =  (IFieldTreeObject) item.getUserObject();
    			  setProperSelectedItem(item);
    		}
    		else if(matchedSpecialCase(treeObj)){
    			setFieldTree(item, null);
    			item.setSelected(false);
    		}else if(sourceTree instanceof TreeWidget)
    		{
    			setFieldTree(item, null);
    			item.setSelected(false);
    		} else {
    			item.setSelected(false);
    			TreeItem lItem = findLicenseRoot(tree);
    			if(lItem != null){
    				lItem.setSelected(false);
    			}
    			
    		}
       } else if(item.getText().equalsIgnoreCase("Metadata Enhancement")){
    	   setFieldTree(item, null);
			item.setSelected(false);
       } else {
    	   item.setSelected(false);
       }
    	   
   }
   
   private boolean matchedExistingFieldTree(TreeItem item){
	   if(fieldTree != null){
		   	IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
			String fAssetType = findObj.getAssetType();
			String fXPath = findObj.getField();
			TreeItem foundItem = findItem(findObj, fAssetType, fXPath,  fieldTree);
			if(foundItem != null){
				return true;
			}
	   }
	   return false;
   } 
   
   /**
    * True for an asset, or a matched wrapper of one, whose asset type is PACKAGE or SERIES
    * ignoring case and whose field is empty. Such roots are browsed even when they cannot be
    * picked. A matched wrapper is judged by its wrapped object.
    */
   private boolean matchedSpecialCase(IFieldTreeObject treeObj){
	   if(treeObj instanceof AssetTreeObject){
		   if(treeObj.getAssetType().equalsIgnoreCase("PACKAGE")){
        		if(treeObj.getField().isEmpty()){
        			return true;
        		}
        	} else if (treeObj.getAssetType().equalsIgnoreCase("SERIES")){
        		if(treeObj.getField().isEmpty()){
        			return true;
        		}
        	}
	   } else if(treeObj instanceof MatchedItemTreeObj){
		   if(((MatchedItemTreeObj)treeObj).getUserObject().getAssetType().equalsIgnoreCase("PACKAGE")){
        		if(((MatchedItemTreeObj)treeObj).getUserObject().getField().isEmpty()){
        			return true;
        		}
        	} else if (((MatchedItemTreeObj)treeObj).getUserObject().getAssetType().equalsIgnoreCase("SERIES")){
        		if(((MatchedItemTreeObj)treeObj).getUserObject().getField().isEmpty()){
        			return true;
        		}
        	}
	   }
	   return false;
   }

   /** 
    * addSelectionHandler method
    */
   public HandlerRegistration addSelectionHandler(SelectionHandler<IFieldTreeObject> handler) 
   {
       // Handlers receive the chosen field object, not the tree item; every SelectionEvent.fire in
       // this class reaches them.
       return addHandler(handler, SelectionEvent.getType());
   }
   
   
   protected abstract CriteriaType getCriteriaType();
   
   protected abstract UiCriteriaMode getCriteriaMode();
   
   
   /**
    * Simple iterator wrapper for flattening the set of matched items
    *
	*/
   protected class MatchedItemIterator {
	   Iterator<IFieldTreeObject> variables;
	   public MatchedItemIterator(Collection<IFieldTreeObject> variables){
		   this.variables = variables.iterator();
	   }
	   public boolean hasNext(){
		   return variables.hasNext();
	   }
	   public MatchedItemTreeObj next(){
		   // Asset objects are replaced by the result of cloneWithoutChildAssetFields before
		   // wrapping. Top-level wrappers get the same object in both constructor positions, the
		   // positions addFieldTreeFieldChildren fills with a child and its parent.
		   IFieldTreeObject item = variables.next();
		   if(item instanceof AssetTreeObject){
			   item = ((AssetTreeObject)item).cloneWithoutChildAssetFields();
		   }
		   return new MatchedItemTreeObj(item, item);
	   }
   }

   private class TreeSearchHandler implements SelectionHandler<TreeItem>
   {
   		public void onSelection(SelectionEvent<TreeItem> event)
   		{
   			// Handles a hit chosen in the search box over wholeTree.
   			TreeItem item = (TreeItem)event.getSelectedItem();
   		 	IFieldTreeObject fieldTree = (IFieldTreeObject)item.getUserObject();
   		 	
   			if(!isInvalidFieldSelection(fieldTree))
   			{
   				try
   				{
   					if(tree != null)
   					{
   						TreeItem selectedItem = tree.getSelectedItem();
   						if(selectedItem != null)
   						{
   							// The asset-tree highlight is cleared without events before
   							// setProperSelectedItem selects the hit's owning asset.
   							tree.setSelectedItem(null, false);
   						}
   					}
	   				setProperSelectedItem(item);
	   			}
   				catch(Exception e)
   				{
   					// ignored
   				}
   				finally
   				{
   					// Focus returns to the search box whether or not the selection succeeded; any
   					// exception from it is swallowed.
   					srchBox.setFocus();
   				}
   			}else{
   				// Unpickable hits are deselected and change nothing else.
   				item.setSelected(false);
   			}
   		}
   }
   
   private class ActionItemSelectableHandler implements ItemSelectableHandler
   {
   		public boolean isSelectable(TreeItem item)
   		{
   			// Hits without an object, such as group labels, are never selectable; the rest follow
   			// isInvalidFieldSelection.
   			Object usrObj = item.getUserObject();
   			if(usrObj == null)
   				return false;
   			
   			return !isInvalidFieldSelection((IFieldTreeObject)usrObj);
   		}
   }
   
   private void addButtons(){
   		/**
	   		 *  The OK Button Click Event Listener
	   		 */
	   	okButton = new Button("OK", new ButtonListenerAdapter() {
	   		@Override
	   		public void onClick(Button button, EventObject e){
	   			//hide popup
	   			if(!hasError()){
	   				// With a recorded error, hasError shows it and the popup stays open.
	   				// setProperSelectedItem records the error, and the next selection or opening
	   				// clears it.
	   				hide(false);
	   			}
	   		}
	   	});
	   	
	   	/**
	   	 *  The Cancel Button Click Event Listener
	   	 */
	   	cancelButton = new Button("Cancel", new ButtonListenerAdapter() {
	   		@Override
	   		public void onClick(Button button, EventObject e){
	   			//set the tree selection back to what was passed in.
	   			setSelectedItem(treeObject);
	   			hide(true);
	   		}
	   	});
   }
   
/**
 * Selects the tree item matching the given tree object, or clears the text box when it is null.
 * 
 * @param treeObj
 */
   protected void setSelectedItem(IFieldTreeObject treeObj){
	   // Looks in wholeTree first, where every field lives, so a hit goes through
	   // setProperSelectedItem and updates both trees. Failing that, the object is looked up in
	   // the asset tree and selected there directly; a missing item clears the asset selection.
	   TreeItem item = null;
	   if(treeObj != null){
		   String assType = treeObj.getAssetType();
		   String xpath = treeObj.getField();
		   item = findItem(treeObj, assType, xpath,  wholeTree);
		   if(item != null){
			   setProperSelectedItem(item);
		   } else {
			   item = findItem(treeObj, assType, xpath, tree);
			   tree.setSelectedItem(item,false);
			   tree.ensureSelectedItemVisible();
			   if(item != null){
				   assetScrollPanel.ensureVisible(item);
			   }
		   }
	   } else {
		   // A null object means no field: the text box value, text and tooltip are cleared, so
		   // txtWidget must already be set.
		   txtWidget.setValue(null);	
		   txtWidget.setText(null);
		   txtWidget.setTitle(null);
	   }
	   // Both fields are overwritten in every case, so selectedItem can be null while
	   // selectedObject is not.
	   selectedObject = treeObj;
	   selectedItem = item;
   }
 
   private Widget getControlWidget()
   {
       return srchBox;
   }
	   
  	private void addCloseHandler(){
		// Only one close handler stays registered across openings.
		if(closeHandlerReg != null){
			closeHandlerReg.removeHandler();
		}
       closeHandlerReg = this.addCloseHandler(new CloseHandler<PopupPanel>() {

		@Override
		public void onClose(CloseEvent<PopupPanel> event) {
			// Only auto-closes revert to the value captured on opening; other closes keep the
			// current choice.
			if(event.isAutoClosed()){
				setSelectedItem(treeObject);
			}
			
		}
    	   
       });
}
  
  /**
   * The copy shares the user object but gets a new item labelled with the simple display name;
   * without an object, the original text is reused.
   */
  private TreeItem addAssetTreeItems(TreeItem rootItem){
	  
	  TreeItem item = null;
	  IFieldTreeObject treeObj = (IFieldTreeObject)rootItem.getUserObject();
	  if(treeObj != null){
		  item = new TreeItem(treeObj.getSimpleDisplayName());
		  item.setUserObject(treeObj);
	  } else {
		  item = new TreeItem(rootItem.getText());
	  }
	  if(rootItem.getChildCount() > 0){
		  addFieldTreeFieldChildren(treeObj, item, rootItem);
	  }
	  
	  return item;
  }
  
  private void addFieldTreeFieldChildren(IFieldTreeObject treeObj, TreeItem item, TreeItem treeItem){
	  if(treeItem.getChildCount() > 0){
		  for(int i = 0; i < treeItem.getChildCount(); i++){
			  TreeItem itemChild = treeItem.getChild(i);
			  IFieldTreeObject findObj = (IFieldTreeObject) itemChild.getUserObject();
			  // Only asset, license, subscription-profile and subscription-field objects are
			  // copied. Plain fields and everything under them stay out of the asset tree and
			  // appear only in fieldTree.
			  if(findObj instanceof AssetTreeObject || findObj instanceof LicenseTreeObject|| findObj instanceof UiSubscriptionProfile || findObj instanceof UiSubscriptionFields){
				  TreeItem child = new TreeItem(findObj.getSimpleDisplayName());
				  child.setUserObject(findObj);
				  item.addItem(child);
				  if(itemChild.getChildCount() > 0){
					  addFieldTreeItemChildren(itemChild, child);
				  }
			  }
		  }
	  }
  }

/**
 * Applies the same structural filter at every deeper level, copying each kept item under its new
 * parent.
 */
private void addFieldTreeItemChildren(TreeItem treeItem, TreeItem newParent){
	 
	if( treeItem.getChildCount() > 0){
		  for(int i = 0; i < treeItem.getChildCount(); i++){
			  TreeItem itemChild = treeItem.getChild(i);
			  IFieldTreeObject obj = (IFieldTreeObject) itemChild.getUserObject();
			  if(obj instanceof AssetTreeObject || obj instanceof LicenseTreeObject|| obj instanceof UiSubscriptionProfile|| obj instanceof UiSubscriptionFields){
				  TreeItem child = new TreeItem(obj.getSimpleDisplayName());
				  child.setUserObject(obj);
				  newParent.addItem(child);
				  if(itemChild.getChildCount() > 0){
					  addFieldTreeItemChildren(itemChild, child);
				  }
			  }
		  }
	  }
  } 
  
  private void addTreeChildren(IFieldTreeObject treeObj, TreeItem item){
		  List<IFieldTreeObject> treeObjList = treeObj.getChildren();
		for(IFieldTreeObject treeO : treeObjList){
			if(treeO instanceof AssetTreeObject || treeO instanceof LicenseTreeObject || treeO instanceof UiSubscriptionProfile|| treeO instanceof UiSubscriptionFields){
			    TreeItem child = new TreeItem(treeO.getSimpleDisplayName());
				item.addItem(child);
				child.setUserObject(treeO);
			boolean hasChildren = treeO.getChildren() != null & !treeO.getChildren().isEmpty();
			if(hasChildren){
				addTreeChildren(treeO, child); 
			}
			}	
		}
  }
  
  /**
   * Copies only the root, so license fields show up solely through setFieldTree, which finds the
   * full license item in wholeTree by data type and display name. The root must carry a user
   * object.
   */
  private TreeItem addLicenseRootOnly(TreeItem rootItem){
	  IFieldTreeObject treeObj = (IFieldTreeObject)rootItem.getUserObject();
	  TreeItem item =  new TreeItem(treeObj.getSimpleDisplayName());
	  item.setUserObject(treeObj);
	  
	  return item;
  }  
    
    private void setFieldTree(TreeItem item, TreeItem selectedItem){
    	// Every call builds a new Tree and registers this object as its selection handler, so
    	// field clicks reach onSelection.
    	fieldTree = new Tree();
    	fieldTree.addSelectionHandler(this);
    	List<TreeItem> fieldRootItemList = new ArrayList<TreeItem>();
     
	  		IFieldTreeObject assetObj = (IFieldTreeObject)item.getUserObject();
	  		// The field roots come from wholeTree. License items match by data type and display
	  		// name, matched items by wrapped type, path and child count, and other objects by
	  		// asset type and path. An item with no object is taken as the Metadata Enhancement
	  		// group.
	  		if(assetObj != null){
			    if(assetObj instanceof LicenseTreeObject){
			    	fieldRootItemList = findLicenseObjectChildren(assetObj.getDataType(), assetObj.getSimpleDisplayName());
			    } else if(assetObj instanceof MatchedItemTreeObj ) {
			    	fieldRootItemList = findMatchedItemChildren(assetObj);
			    } else {
			    	  String fAssetType = assetObj.getAssetType();
			    	  String fXPath = assetObj.getField();
			    	  fieldRootItemList = findChildren(fAssetType, fXPath);
			    }
	  		} else {
	  			fieldRootItemList = findMEChildren();
	  		}
		    		if(fieldRootItemList != null){
		    		// Each root is copied from wholeTree, but its descendants are rebuilt from the
		    		// object model's getChildren. Matched descendants therefore get fresh wrappers
		    		// that link to their parent.
		    		for(TreeItem treeItem : fieldRootItemList){
			    		 IFieldTreeObject treeObj = (IFieldTreeObject)treeItem.getUserObject();
		    			 TreeItem fieldItem = new TreeItem(treeObj.getSimpleDisplayName());
		    			 fieldItem.setUserObject(treeObj);
		    			 fieldTree.addItem(fieldItem);
		    			 boolean hasChildren = treeObj.getChildren() != null & !treeObj.getChildren().isEmpty();
		    			 if(hasChildren){
		    				 addFieldTreeFieldChildren(treeObj, fieldItem); 
		    			 }
		    		}
		    		}
		    		// When a field is to be highlighted, the new tree is shown and scrolled to it
		    		// once findItem finds that field there. With no field given, the new tree is
		    		// shown at once.
		    		if(selectedItem != null){
		    			IFieldTreeObject  selectedObj = (IFieldTreeObject)selectedItem.getUserObject();
		    			TreeItem foundSelectedItem = null;
		    			foundSelectedItem = findItem(selectedObj, selectedObj.getAssetType(), selectedObj.getField(), fieldTree);
		    			if(foundSelectedItem != null){
		    				fieldScrollPanel.setWidget(fieldTree);
		    				fieldTree.setSelectedItem(foundSelectedItem, false);
		    				fieldTree.ensureSelectedItemVisible();
		    				fieldScrollPanel.ensureVisible(foundSelectedItem);
		    			} 
		    			
		    			
		    		} else {
		    			fieldScrollPanel.setWidget(fieldTree);
		    		}
		    		
		    		 // Each call replaces the expand and collapse handlers. They read the
		    		 // fieldTree field, so they act on the latest tree.
		    		 if(expandReg != null){
		    			 expandReg.removeHandler();
		    		 }
		    		 expandReg = expandBtn.addClickHandler(new ClickHandler(){

		     			@Override
		     			public void onClick(ClickEvent event) {
		     				expandAll(fieldTree);
		     			}
		     	    	 
		      	   	 });
		    		 if(collapseReg != null){
		    			 collapseReg.removeHandler();
		    		 }
		    		 collapseReg = collapseBtn.addClickHandler(new ClickHandler(){

		     			@Override
		     			public void onClick(ClickEvent event) {
		     				collapseAll(fieldTree);
		     			}
		     	    	 
		      	   	 });
		    		
	}
    
    /**
     * Returns the direct children of the first wholeTree item, at any depth, titled Metadata
     * Enhancement ignoring case, or an empty list when there is none.
     */
    private List<TreeItem> findMEChildren(){
    	List<TreeItem> itemList = new ArrayList<TreeItem>();
    	TreeItem rootItem = null;
    	Iterator<TreeItem> iterator = wholeTree.treeItemIterator();
    	while(iterator.hasNext()){
    		TreeItem item = iterator.next();
    		if(item.getText().equalsIgnoreCase("Metadata Enhancement")){
    			rootItem = item;
    			break;
    		}
    	}
    	if(rootItem != null && rootItem.getChildCount()>0){
    		for(int i = 0; i < rootItem.getChildCount(); i++){
    			TreeItem child = rootItem.getChild(i);
    			itemList.add(child);
    		}
    	} else {
    		return itemList;
    	}
    
    	return itemList;
    }
    
    /**
     * Collapses, without events, every open child whose subtree holds no selection, and returns
     * true when a selection was found below. An item's own selection counts only when it is
     * closed. For example, with P open, its child C open and C's leaf G selected, G makes C's call
     * return true, so C stays open and P's call returns true too.
     */
    private boolean collapseHelper(TreeItem parent) {
		boolean result = false;
		for (int i = 0; i < parent.getChildCount(); i++) {
			TreeItem item = parent.getChild(i);
			boolean childResult = collapseHelper(item);
			if (item.getState() && !childResult) {
				item.setState(false, false);
			}else if(childResult || item.isSelected()){
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Top-level items are handled the same way, so the path down to the selected field stays open.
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
	 * Opens every item at every depth without firing open events; expandHelper opens children even
	 * when they are leaves.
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
     * Finds the first AssetTreeObject in wholeTree with an equal asset type and path. It returns
     * that item's direct children that are not assets, since nested assets appear in the asset
     * tree instead. An empty list comes back when there is no match or no children.
     */
    private List<TreeItem> findChildren(String fAssetType, String fXPath){
    	List<TreeItem> itemList = new ArrayList<TreeItem>();
    	TreeItem rootItem = null;
    	Iterator<TreeItem> iterator = wholeTree.treeItemIterator();
    	while(iterator.hasNext()){
    		TreeItem item = iterator.next();
    		IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
    		if( findObj instanceof AssetTreeObject){
   			 if(findObj != null){ 
   			  String assetType = findObj.getAssetType();
   			  String xpath = findObj.getField();
   			  if(assetType.equals(fAssetType) && xpath.equals(fXPath)){
   				  rootItem = item;
   				  break;
   			  }
   			 }
   		   }
    	}
    	if(rootItem != null && rootItem.getChildCount()>0){
    		for(int i = 0; i < rootItem.getChildCount(); i++){
    			TreeItem child = rootItem.getChild(i);
    			IFieldTreeObject findObj = (IFieldTreeObject)child.getUserObject();
    			if( !(findObj instanceof AssetTreeObject)){
    			itemList.add(child);
    			}
    		}
    	} else {
    		return itemList;
    	}
    	return itemList;
    }
    
    /**
     * Matched entries can share an asset type and path, so the child count is compared as well.
     * The candidate's wrapped object must have as many children as assetObj, and both lists must
     * be non-null. For example, two entries for the same path with three and five children are
     * told apart by assetObj having five.
     */
    private List<TreeItem> findMatchedItemChildren(IFieldTreeObject assetObj){
    	List<TreeItem> itemList = new ArrayList<TreeItem>();
    	TreeItem rootItem = null;
    	Iterator<TreeItem> iterator = wholeTree.treeItemIterator();
    	while(iterator.hasNext()){
    		TreeItem item = iterator.next();
    		IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
    		if( findObj instanceof MatchedItemTreeObj){
   			 if(findObj != null){ 
   			  String assetType = ((MatchedItemTreeObj) findObj).getUserObject().getAssetType();
   			  String xpath = ((MatchedItemTreeObj) findObj).getUserObject().getField();
   			  if(assetType.equals(((MatchedItemTreeObj) assetObj).getUserObject().getAssetType()) && xpath.equals(((MatchedItemTreeObj) assetObj).getUserObject().getField())){
   				  //check children count
   				  if(assetObj.getChildren() != null && ((MatchedItemTreeObj) findObj).getUserObject().getChildren() != null){
	   				  if(assetObj.getChildren().size() == ((MatchedItemTreeObj) findObj).getUserObject().getChildren().size()){
	   					rootItem = item;
	       				  break;
	   				  }
   				  }
   			  }
   			 }
   		   }
    	}
    	if(rootItem != null && rootItem.getChildCount()>0){
    		for(int i = 0; i < rootItem.getChildCount(); i++){
    			TreeItem child = rootItem.getChild(i);
    			IFieldTreeObject findObj = (IFieldTreeObject)child.getUserObject();
    			if( !(findObj instanceof AssetTreeObject)){
    			itemList.add(child);
    			}
    		}
    	} else {
    		return itemList;
    	}
    	return itemList;
    }
    
    /**
     * Matches the first wholeTree item whose data type value and simple display name equal the
     * root's, both ignoring case; all its direct children are returned, assets included.
     */
    private List<TreeItem> findLicenseObjectChildren(UIDataType rootDataType, String rootSimpleDisplayName){
    	List<TreeItem> itemList = new ArrayList<TreeItem>();
    	TreeItem rootItem = null;
    	Iterator<TreeItem> iterator = wholeTree.treeItemIterator();
    	while(iterator.hasNext()){
    		TreeItem item = iterator.next();
    		IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
    		if(findObj == null){
    			continue;
    		}
    			 UIDataType dataType = findObj.getDataType();
    			  String simpleDisplayName = findObj.getSimpleDisplayName();
    			  if(dataType.value().equalsIgnoreCase(rootDataType.value()) && simpleDisplayName.equalsIgnoreCase(rootSimpleDisplayName)){
	   				  rootItem = item;
	   				  break;
	   				  
    			  }
   		}
    	if(rootItem != null && rootItem.getChildCount()>0){
    		for(int i = 0; i < rootItem.getChildCount(); i++){
    			TreeItem child = rootItem.getChild(i);
    			itemList.add(child);
    		}
    	} else {
    		return itemList;
    	}
    	return itemList;
    }
    
    /**
     * Returns the first item, in iteration order, whose asset type and path equal the given ones.
     * Matched and non-matched objects never match each other: a MatchedItemTreeObj item is
     * considered only for a matched origObj, and any other object only for a non-matched one. A
     * null origObj counts as non-matched. Items without a user object are skipped.
     */
    private TreeItem findItem(IFieldTreeObject origObj, String assetType, String xpath, Tree tree){
    	Iterator<TreeItem> iterator = tree.treeItemIterator();
    	while(iterator.hasNext()){
    		TreeItem item = iterator.next();
    		IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
    		if(findObj != null){
	    		if(findObj instanceof MatchedItemTreeObj){
	    			if(origObj instanceof MatchedItemTreeObj){	
		    			String fAssetType = findObj.getAssetType();
		      			String fXPath = findObj.getField();
			    		 if(assetType.equals(fAssetType) && xpath.equals(fXPath)){
			    			 return item;
			    		 } 
	    			}
	    		} else {
	    			if(!(origObj instanceof MatchedItemTreeObj)){
		    			String fAssetType = findObj.getAssetType();
		    			String fXPath = findObj.getField();
			    		if(assetType.equals(fAssetType) && xpath.equals(fXPath)){
			    			return item;
			    		}
	    			} 
	    		}
    	}
    	}
    	return null;
    }
       
       /**
        * Builds the subtree from the object model. A matched object's children are wrapped as new
        * MatchedItemTreeObj with the parent object, and wrapping continues down through
        * addFieldTreeChildren. A subscription profile's children are added one level deep only.
        * Any other object's children are added unwrapped, recursively.
        */
       private void addFieldTreeFieldChildren(IFieldTreeObject treeObj, TreeItem item){
    	  
    	  List<IFieldTreeObject> treeObjList = treeObj.getChildren();
    	  
    	  for(IFieldTreeObject treeO : treeObjList){
    		  TreeItem child = new TreeItem(treeO.getSimpleDisplayName());
    	   	  item.addItem(child);
    	   	  if(treeObj instanceof MatchedItemTreeObj){
    	   		  MatchedItemTreeObj obj = new MatchedItemTreeObj(treeO, treeObj);
    	   		  child.setUserObject(obj);
    	   		boolean hasChildren = treeO.getChildren() != null & !treeO.getChildren().isEmpty();
    	   		 if(hasChildren){
    	   			 addFieldTreeChildren(obj, child);
    	   		 }
    	   	  } else if(treeObj instanceof UiSubscriptionProfile){
    	   			child.setUserObject(treeO);
    	   			treeO.getChildren();
    	    	} else {
    	    		child.setUserObject(treeO);
    	    		 boolean hasChildren = treeO.getChildren() != null & !treeO.getChildren().isEmpty();
        	   		 if(hasChildren){
        	   			addFieldTreeChildren(treeO, child);
        	   		 }
    	    	}
    	  }
      }
       
       /**
        * Same recursion without the subscription-profile case; each new wrapper receives the
        * wrapper of the level above as its second argument.
        */
       private void addFieldTreeChildren(IFieldTreeObject treeObj, TreeItem item){
     	  
     	  List<IFieldTreeObject> treeObjList = treeObj.getChildren();
     	
     	  for(IFieldTreeObject treeO : treeObjList){
     		  TreeItem child = new TreeItem(treeO.getSimpleDisplayName());
     		  item.addItem(child);
     		 if(treeObj instanceof MatchedItemTreeObj){
     			 MatchedItemTreeObj obj = new MatchedItemTreeObj(treeO, treeObj);
     			child.setUserObject(obj);
     		 boolean hasChildren = treeO.getChildren() != null & !treeO.getChildren().isEmpty();
     	   		 if(hasChildren){
     	   			addFieldTreeChildren(obj, child);
     	   		 }
     		 } else{
     			child.setUserObject(treeO);
      	   		 boolean hasChildren = treeO.getChildren() != null & !treeO.getChildren().isEmpty();
      	   		 if(hasChildren){
      	   			 addFieldTreeChildren(treeO, child);
      	   		 }
     		 }
     	  }
       }
       
       
       /**
        * True when findItem, under its matched and non-matched rules, finds the object in
        * wholeTree.
        */
       private boolean matchedFieldTree(TreeItem item){
    	   IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
   			String fAssetType = findObj.getAssetType();
   			String fXPath = findObj.getField();
   			TreeItem foundItem = findItem(findObj, fAssetType, fXPath, wholeTree);
   			if(foundItem != null){
   				return true;
   			}
   			return false;
       }
       
       private boolean matchedMatchingFieldTree(TreeItem item){
    	   IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
   			String fAssetType = findObj.getAssetType();
   			String fXPath = findObj.getField();
   			TreeItem foundItem = findItem(findObj, fAssetType, fXPath, fieldTree);
   			if(foundItem != null){
   				return true;
   			}
   			return false;
       }
       
       /**
        * True when findItem finds an item with the same asset type and path in the asset tree.
        */
       private boolean matchedTree(TreeItem item){
    	   IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
   			String fAssetType = findObj.getAssetType();
   			String fXPath = findObj.getField();
   			TreeItem foundItem = findItem(findObj, fAssetType, fXPath, tree);
   			if(foundItem != null){
   				return true;
   			}
   			return false;
       }
       
      /**
       * Selects the asset item for the given item in the asset tree, rebuilds the field tree
       * and fires a selection event; sets an error message when the item cannot be placed.
       * 
       * @param item
       */
       public void setProperSelectedItem(TreeItem item){
		   
		    // Branches are tested in order, and the first that applies wins: matched objects,
		    // subscription fields, licenses, PMM titles, items present in the asset tree, then any
		    // item in wholeTree. Each success selects the owning item in the asset tree without
		    // events, rebuilds fieldTree and fires a SelectionEvent with the clicked item's
		    // object.
		    IFieldTreeObject assetObj = (IFieldTreeObject)item.getUserObject();
			if(assetObj != null && assetObj instanceof MatchedItemTreeObj){
				setMatchingSelectedItem(assetObj);
			}else if(assetObj != null && assetObj instanceof UiSubscriptionFields){
				TreeItem meRoot = findMeRoot(tree);
				tree.setSelectedItem(meRoot, false);
				tree.ensureSelectedItemVisible();
				// Subscription fields are placed under the Metadata Enhancement group root, with
				// the field itself highlighted on the right.
				setFieldTree(meRoot, item);
				SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
				assetScrollPanel.ensureVisible(meRoot);
			} else if(matchedLicense(item)){
				TreeItem licenseRoot = findLicenseRoot(tree);
				tree.setSelectedItem(licenseRoot, false);
				tree.ensureSelectedItemVisible();
				setFieldTree(licenseRoot, item);
				SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
				assetScrollPanel.ensureVisible(licenseRoot);
			}else if(matchedPMM(item)){
				// The PMM title's field path locates the PMM item in the asset tree, ignoring
				// case; no field is highlighted on the right.
				TreeItem assetItem = findPMMItem(((PMMTitleTreeObject)assetObj).getField(),tree);
				tree.setSelectedItem(assetItem, false);
				tree.ensureSelectedItemVisible();
				setFieldTree(assetItem, null);
				SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
				assetScrollPanel.ensureVisible(assetItem);
			}else if(matchedTree(item)){
				// The item is itself in the asset tree: it is selected and its fields are shown,
				// none highlighted.
				TreeItem assetItem = findItem(assetObj, assetObj.getAssetType(), assetObj.getField(), tree);
				tree.setSelectedItem(assetItem, false);
				tree.ensureSelectedItemVisible();
				setFieldTree(assetItem, null);
				SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
				assetScrollPanel.ensureVisible(assetItem);
			}else if(matchedFieldTree(item)){
				// A field known only to wholeTree: its owning asset is looked up by asset type. If
				// none is found, the asset selection is cleared and the field tree is left as it
				// is, but the event still fires.
				TreeItem assetItem = getAssetItem(item);
				tree.setSelectedItem(assetItem, false);
				tree.ensureSelectedItemVisible();
				if(assetItem != null){
					setFieldTree(assetItem, item);
				}
				SelectionEvent.fire(this, (IFieldTreeObject)item.getUserObject());
			} else {
				IFieldTreeObject fieldObj = (IFieldTreeObject)item.getUserObject();
				// record the error, shown when OK is clicked
				errorMessage = ruleMessages.operatorNotSupportSelectedRHSField(fieldObj.getDataType().getDataTypeName());
			}
       }
       
       private TreeItem findMeRoot(TreeWidget tree){
   		// Searches items at every depth and returns the first titled Metadata Enhancement ignoring
   		// case, or null.
   		Iterator<TreeItem> iterator = tree.treeItemIterator();
   		while(iterator.hasNext()){
   			TreeItem item = iterator.next();
   			if(item.getText().equalsIgnoreCase("Metadata Enhancement")){
   				return item;
   			}
   		}
   		return null;
   	}
       
       private boolean matchedLicense(TreeItem item){
   		IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
   		if(findObj instanceof LicenseTreeObject){
   			return true;
   		}
   		return false;
   	}

   	public TreeItem findLicenseRoot(Tree tree){
   		// Public; returns the first item at any depth that carries a LicenseTreeObject, or null.
   		Iterator<TreeItem> iterator = tree.treeItemIterator();
   		while(iterator.hasNext()){
   			TreeItem item = iterator.next();
   			IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
   			if(findObj instanceof LicenseTreeObject){
   				return item;
   			}
   		}
   		return null;
   	}
       
       private boolean matchedPMM(TreeItem item){
    	   IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
   		if(findObj instanceof PMMTitleTreeObject){
   			return true;
   		}
   		return false;
       }
       
       private TreeItem getAssetItem(TreeItem fieldItem){
    	   IFieldTreeObject fieldObj = (IFieldTreeObject) fieldItem.getUserObject();
   		String assetType = fieldObj.getAssetType();
   		// Null when no owning asset is found, in which case the caller leaves the field tree
   		// unchanged.
   		IFieldTreeObject assetObj = getParentAsset(assetType, fieldObj);
   		if(assetObj == null){
   			return null;
   		}
   		TreeItem assetItem = findItem(assetObj,assetObj.getAssetType(), assetObj.getField(), tree);
   		return assetItem;
    	   
       }
       
       private IFieldTreeObject getParentAsset(String assetType, IFieldTreeObject origObject){
    	   // A trailing /FILE, compared ignoring case, is cut from the asset type first; for
    	   // example, VIDEO/FILE becomes VIDEO.
    	   if(assetType.toUpperCase().endsWith("/FILE")){
    		   //strip off file
    		   assetType = assetType.substring(0, assetType.length() - "/FILE".length());
    	   }
    	   // A matched origObject finds the matched item whose type and path equal its parent's.
    	   // Any other finds the first non-matched item with the same asset type, ignoring the
    	   // path.
    	   if(tree != null){
	    	   Iterator<TreeItem> iterator = tree.treeItemIterator();
	       		while(iterator.hasNext()){
	       			TreeItem item = iterator.next();
	       			IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
	       			if(findObj != null){
	       				if(findObj instanceof MatchedItemTreeObj){
	       					if(origObject instanceof MatchedItemTreeObj){
	       						IFieldTreeObject parent = ((MatchedItemTreeObj)origObject).getParent();
	       						if(parent.getAssetType().equals(findObj.getAssetType())){
	       							if(parent.getField().equals(findObj.getField())){
	       								return findObj;
	       							}
	       						}
	       					}
	       				} else if(!(origObject instanceof MatchedItemTreeObj)){
	           				if(assetType.equals(findObj.getAssetType())){
	           					return findObj;
	           				}
	           			}
	       			}
	       		}
	       		return null;
    	   } 
    	   return null;
       }
       
       private TreeItem findPMMItem(String path, Tree tree){
   		Iterator<TreeItem> iterator = tree.treeItemIterator();
   		while(iterator.hasNext()){
   			TreeItem item = iterator.next();
   			IFieldTreeObject findObj = (IFieldTreeObject)item.getUserObject();
   			if(findObj instanceof PMMTitleTreeObject){
       			if(findObj.getField().equalsIgnoreCase(path)){
       				return item;
       			}
       		}
   		}
   		return null;
   	}
       
       private void resizeGlass() {
   		// Stretches the popup glass, searched among the direct children of body, to the larger of
   		// the document's scroll size and the window's client size. For example, a 2400px-tall page
   		// in a 900px window gives a 2400px glass.
   		Element glassPanelEl = getChildElementByClass(Document.get().getBody(),
   				"gwt-PopupPanelGlass");
   		if (glassPanelEl != null) {
   			// Resize height
   			int newHeiht = Math.max(Document.get().getScrollHeight(),
   					Window.getClientHeight());
   			glassPanelEl.getStyle().setHeight(newHeiht, Style.Unit.PX);
   			// Resize width
   			int newWidth = Math.max(Document.get().getScrollWidth(),
   					Window.getClientWidth());
   			glassPanelEl.getStyle().setWidth(newWidth, Style.Unit.PX);
   		}
   	}
       
       private Element getChildElementByClass(Element parent, String className) {
   		// Checks only direct children of the parent. The class attribute is split on single spaces
   		// and compared in lower case, so a class of foo GWT-PopupPanelGlass matches.
   		for (Element childElement = parent.getFirstChildElement(); childElement != null; childElement = childElement
   				.getNextSiblingElement()) {
   			List<String> classes = Arrays.asList(childElement.getClassName()
   					.toLowerCase().split(" "));
   			if (classes.contains(className.toLowerCase())) {
   				return childElement;
   			}
   		}
   		return null;
   	}
       
       
       /**
        * Determines if an error message has been set, if so an error message is shown and 
        * the function returns true.  If no error messages exist false is returned.
        * @return
        */
       private boolean hasError(){
       	if(errorMessage != null){
           	showErrorMessage(errorMessage);
       		return true;
       	}
       	return false;
   	}
       /**
        * Resets the error message store and, if the messageArea is visible, hides 
        * the messageArea and resizes the scroll panels.
        */
       private void clearErrorMessage(){
       	// errorMessage is reset on every call, whether or not the message area is showing.
       	errorMessage = null;
       	if(messageArea != null && messageArea.isVisible()){
       		messageArea.setVisible(false);
       		updateScrollPanelSize();
       	}
       }
       
       /**
        * Shows the error message in the message area and resizes 
        * the scroll panels accordingly
        * 
        * @param errMsg
        */
       protected void showErrorMessage(String errMsg){
       	// messageArea is created in initializeTree, so this must not run before the popup has been
       	// built once.
       	messageArea.setVisible(true);
       	messageArea.setText(errMsg);
       	updateScrollPanelSize();
       }
       
       private void updateScrollPanelSize(){
   		// The base is the current panel height, 250px until the popup is resized. For example, a
   		// 20px message gives 230px panels, and a hidden area (offset height 0) gives 250px.
   		int height =  scrollPanelHeight - messageArea.getOffsetHeight();
		assetScrollPanel.setHeight(height + "px");
		fieldScrollPanel.setHeight(height + "px");
       }
	

}
