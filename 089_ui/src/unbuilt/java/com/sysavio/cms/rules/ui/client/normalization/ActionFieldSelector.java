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
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.List;

/**
 * Abstract popup for picking a field from a tree. Subclasses supply setFieldItem and
 * addMatchedItemToTree, and listeners receive the chosen IFieldTreeObject.
 */
public abstract class ActionFieldSelector extends PopupContainer
        implements HasSelectionHandlers<IFieldTreeObject>, ClickHandler, SelectionHandler<TreeItem> {
	/**
	 * Get the currently selected field's parent if any
	 * @return
	 *      The field's parent, or null if the selected field is a regular tree item
	 */
	public IFieldTreeObject getSelectedFieldParent() {
		IFieldTreeObject currSelected = getSelectedField();

		// Only matched items have a parent, so regular items give null.
		if (currSelected instanceof MatchedItemTreeObj) {
			return ((MatchedItemTreeObj) currSelected).getParent();
		}
		return null;
	}

	/**
	 * Get the currently selected field
	 * @return
	 *      The selected field
	 */
	public IFieldTreeObject getSelectedField() {
		if (selectedItem != null) {
			return(IFieldTreeObject)selectedItem.getUserObject();
		}
		return null;
	}

	/**
	 * Returns true if the current selected field is a matched item. False otherwise
	 * @return
	 */
	public boolean isMatchedItem() {
		return getSelectedField() instanceof MatchedItemTreeObj;
	}
	
	protected TreeItem matchedItem;
    
    /**
     * Add a matched item to the matchedItem tree item
     * @param item
     *      The tree item to add
     */
    public abstract void addMatchedItemToTree(TreeItem item);
    
    /**
     * Check if the item already exists as a matched item in the matchedItem tree item
     * @param item
     *      The tree item to check
     * @return
     *      True if it already exists as a matched item. False otherwise
     */
    protected boolean matchedItemAlreadyExists(TreeItem item) {
    	IFieldTreeObject fieldObject = (IFieldTreeObject)item.getUserObject();
        
        // Children are matched by equals on their user objects, not by TreeItem identity. A child
        // with a null user object throws NullPointerException.
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            if (matchedItem.getChild(i).getUserObject().equals(fieldObject)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Remove an item from the matchedItem tree
     * @param fieldTreeObj
     *      The fieldTreeObject to remove
     */
    public void removeMatchedItemFromTree(IFieldTreeObject fieldTreeObj) {
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
        	if (matchedItem.getChild(i).getUserObject().equals(fieldTreeObj)) {
        		// Removing a child shifts the later indices, so the loop stops after the first
        		// match. Each call removes at most one entry.
        		matchedItem.removeItem(matchedItem.getChild(i));
        		break;
        	}
        }
    }

	protected TitleConstants titleConstants = (TitleConstants) GWT.create(TitleConstants.class);
	
	protected TreeItem selectedItem;
	private static TreeWidget lastActiveTree;
	protected TreeWidget tree;
	private ScrollContainer sc;
	private Timer timer;
	
	protected ActionFieldSelector()
	{
	    // matchedItem is built here so the matched-item helpers work before initializeTree. It
	    // becomes the tree's first item.
	    matchedItem = new TreeItem(titleConstants.matched());
		
	}

	/**
	 * Set the field and ancestor in the tree. This method will ensure the correct field
	 * is selected in the tree, but does not ensure if the correct child title items will exist or
	 * have the correct text.
	 * @param assetType
	 * 		the asset type of the field
	 * @param xpath
	 * 		the name of the field
	 * @param rootxpath
	 * 		the name of the ancestor field. Is null or empty  for a regular field item. Usually not null for a matched item, but depends on the tree.
	 * @param forMatched
	 * 		true if the field is a  matched item. RootXpath should not be null or empty in that case
	 * @return 
	 * 		true if the field item was found and selected in the tree. False otherwise
	 */
	abstract public boolean setFieldItem(String assetType, String xpath, String rootxpath, boolean forMatched);
	
	/**
	 * Implementation of setFieldItem(String assetType, String xpath, String rootxpath, boolean forMatched)
	 */
	public boolean setFieldItemHelper(
			String assetType,
			String xpath, 
			String rootxpath, 
			boolean forMatched,
			List<TreeItem> nonMatchedTree)
	{
		// A null xpath becomes empty so the equals checks in findFieldItem compare against a
		// string.
		if(xpath == null) xpath = "";
		// A matched item with no ancestor falls back to the asset type. This matches padding
		// roots, whose field is empty.
		if(forMatched && (rootxpath == null || rootxpath.isEmpty()))
			rootxpath = assetType;
		if(forMatched)
			selectedItem = findMatchedFieldItem(assetType, rootxpath, xpath);
		else
			selectedItem = findNonMatchedItem(assetType, xpath, nonMatchedTree);
		
		// On a miss, selectedItem is left null, which drops the previous selection.
		if(selectedItem == null)
			return false;
		
		// Listeners are notified even though the popup is not shown.
		SelectionEvent.fire(this, (IFieldTreeObject)selectedItem.getUserObject());
		return true;
	}
	
	/**
	 * Set the selected tree item
	 * @param treeObject
	 * 		the tree object to set. Must not be null.
	 */
	public boolean setFieldItem(IFieldTreeObject treeObject)
	{
		if (treeObject instanceof MatchedItemTreeObj) {
			MatchedItemTreeObj mto = (MatchedItemTreeObj) treeObject;
			// A matched item must have a parent, otherwise this throws NullPointerException.
			return setFieldItem(mto.getAssetType(), mto.getField(), mto.getParent().getField(), true); 
		} else {
			return setFieldItem(treeObject.getAssetType(), treeObject.getField(), null, false);
		}
		
	}
	
	protected void collapseTree() {
		for(int i = 0; i < tree.getItemCount(); i++)
			collapseTreeItem(tree.getItem(i));
	}
	
	protected void collapseTreeItem(TreeItem item) {
		// Only expanded items are descended. Children of already collapsed items keep their own
		// expanded state.
		if(item.getState()) {
			item.setState(false);
			for(int i = 0; i < item.getChildCount(); i++) {
				collapseTreeItem(item.getChild(i));
			}
		}
	}
	
	protected void initializeTree() {
		setAutoHideEnabled(true);
    	tree = new TreeWidget();
		tree.addSelectionHandler(this);
		tree.addItem(matchedItem);
		sc = new ScrollContainer();
		sc.setSize("275px", "200px");
		sc.add(tree);
		// Clicking in the tree can scroll the container. The timer puts back the position saved on
		// mouse down, 5 ms after mouse up.
		timer = new Timer() {
			public void run() {
				sc.setScrollPosition(currentPosition);
			}
		};
		addScrollHack();
    	add(sc);
	}
	
	private int currentPosition = 0;

	// Remembers the scroll position on mouse down and restores it shortly after mouse up
	private void addScrollHack() {
		tree.addMouseDownHandler(new MouseDownHandler(){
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
	 * Get the field tree item from treeItems that represents the (assetType, xpath) item
	 * @param assetType
	 * 		the asset type of the item. Must not be null
	 * @param xpath
	 * 		the name of the field. Must not be null 
	 * @param treeItems
	 * 		the non-matched tree items to search
	 * @return 
	 * 		the tree item that represent the item. Null if not found
	 */
	protected TreeItem findNonMatchedItem(String assetType, String xpath, List<TreeItem> treeItems) {
		for(TreeItem item : treeItems) {
			TreeItem foundItem = findFieldItem(item, assetType, xpath);
			if(foundItem != null)
				return foundItem;				
		} 
		return null;
	}
	
	/**
	 * Find the TreeItem that has the (assetType, xpath) from the matchedItem tree
	 * @param assetType
	 * 		the asset type. Must not be null
	 * @param rootxpath
	 * 		the field of the matched root item, or its asset type if the root item is a padding item
	 * @param xpath
	 * 		the name of the field. Must not be null
	 * @return
	 * 		the field item if found. Null otherwise
	 */
	protected TreeItem findMatchedFieldItem(String assetType, String rootxpath, String xpath) {
		for(int i = 0; i < matchedItem.getChildCount(); i++) {
			MatchedItemTreeObj treeObj = (MatchedItemTreeObj)matchedItem.getChild(i).getUserObject();
			String miField = treeObj.getField();
			String miAssetType = treeObj.getAssetType();
			
			// A root matches by its field, or by asset type when its field is empty, as padding
			// items are.
			if(miField.equals(rootxpath)
					|| (miField.isEmpty() && miAssetType.equals(rootxpath))) {
				TreeItem item = findFieldItem(matchedItem.getChild(i), assetType, xpath);
				if(item != null)
					return item;				
			}
		} 
		return null;
	}
	
	/**
	 * Do a DFS of the tree and find the item where its assetType and xpath matched the provided ones.
	 * @param root
	 * 		the root tree item
	 * @param assetType
	 * 		the asset type to find
	 * @param xpath
	 * 		the name of the field to find
	 * @return
	 * 		the tree item of the (assetType, xpath). Null if not found
	 */
	private TreeItem findFieldItem(TreeItem root, String assetType, String xpath) {
		IFieldTreeObject rootObj = (IFieldTreeObject)root.getUserObject();
		
		// The user object must return non-null asset type and field, or this throws
		// NullPointerException.
		if(rootObj.getAssetType().equals(assetType) && rootObj.getField().equals(xpath))
			return root;
		
		for(int i = 0; i < root.getChildCount(); i++) {
			TreeItem item = findFieldItem(root.getChild(i), assetType, xpath);
			if(item != null)
				return item;
		}
		return null;
	}

	protected void onClickHelper(ClickEvent event, List<TreeItem> nonMatchedTreeItem) {
		if(tree == null)
			initializeTree();
		
		// lastActiveTree is static and shared by every selector. Items are re-added and the tree
		// collapsed only when another selector's tree was shown last, so reopening the same popup
		// keeps its state, apart from showing a selection changed since it was last open.
		if(lastActiveTree == null || lastActiveTree != tree) {
			for (TreeItem item : nonMatchedTreeItem) {
				tree.addItem(item);
			}
			collapseTree();
			if(selectedItem != null) {
				tree.setSelectedItem(selectedItem);
				tree.ensureSelectedItemVisible();
			}
			lastActiveTree = tree;
		} else if(selectedItem != null && tree.getSelectedItem() != selectedItem) {
			tree.setSelectedItem(selectedItem);
			tree.ensureSelectedItemVisible();
		}
		
		final Widget widget = (Widget)event.getSource();
        // The popup opens at the clicked widget's top-left corner.
        setPopupPositionAndShow(new PopupPanel.PositionCallback() {  
            public void setPosition(int offsetWidth, int offsetHeight) {  
                ActionFieldSelector.this.setPopupPosition(widget.getAbsoluteLeft(),widget.getAbsoluteTop());

            }
        });
		
	}

	@Override
	public void onSelection(SelectionEvent<TreeItem> event) {
	    TreeItem item = event.getSelectedItem();
	    IFieldTreeObject fieldTree = (IFieldTreeObject) item.getUserObject();

	    // Items without a user object or without action support are refused: their highlight is
	    // removed, the earlier selection is restored, and the popup stays open.
	    if (fieldTree != null && fieldTree.supportsActions()) {
		selectedItem = item;
		// The accepted item is expanded as well as selected.
		selectedItem.setState(true);
		selectedItem.setSelected(true);
		SelectionEvent.fire(this, (IFieldTreeObject) item.getUserObject());
		hide();
	    } else {
		item.setSelected(false);
		if (selectedItem != null) {
		    selectedItem.setSelected(true);
		}
	    }
	}
	
    public HandlerRegistration addSelectionHandler(SelectionHandler<IFieldTreeObject> handler)
    {
        return addHandler(handler, SelectionEvent.getType());
    }

}
