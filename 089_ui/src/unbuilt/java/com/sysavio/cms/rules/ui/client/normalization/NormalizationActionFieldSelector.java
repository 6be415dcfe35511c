/*
 * Popup tree for choosing the field an action row works on. Each selector has its own "matched"
 * branch holding clones of the rule's matched items. The non-matched top-level items come from a
 * static list, built once from the component's asset specification and shared by all selectors.
 * Because adding a GWT TreeItem to a tree detaches it from its former parent, onClick moves those
 * shared items into this tree whenever another selector was opened last, tracked by the static
 * lastActiveTree. Choosing a node that supports actions stores it, calls the owning box's
 * updateFields and hides the popup.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.List;

public class NormalizationActionFieldSelector extends PopupContainer implements ClickHandler, SelectionHandler<TreeItem>
{
	private TreeWidget tree;
	private NormalizationActionBox actionBox;

	private TreeItem matchedItem;
	/**
	 * Built lazily when null or empty and then reused by every selector.
	 */
	private static List<TreeItem> nonMatchedTreeItem;	
	
	/**
	 * The selector tree that currently holds the shared items.
	 */
	private static TreeWidget lastActiveTree;
	private TitleConstants titleConstants = GWT.create( TitleConstants.class );
	
	private TreeItem selectedItem;
	
	private ScrollContainer sc;
	private Timer timer;
	
	/**
	 * Scroll offset saved on mouse down and restored by the timer.
	 */
	private int currentPosition = 0;
	
	public NormalizationActionFieldSelector( NormalizationActionBox actionBox )
	{
		this.actionBox = actionBox;
		tree = new TreeWidget();
		tree.addSelectionHandler( this );
		
		matchedItem = new TreeItem( titleConstants.matched() );
		tree.addItem( matchedItem );
				
		if ( nonMatchedTreeItem == null 
				|| nonMatchedTreeItem.isEmpty() )
		{
			UIAssetSpecification spec = RulesComponent.getInstance().getSpecification();		
			nonMatchedTreeItem = TreeCreator.populateTree( spec, CriteriaType.ACTION );		
		}
		
		sc = new ScrollContainer();
		sc.setSize("250px", "200px");

		sc.add( tree );
		
		timer = new Timer()
		{
			public void run()
			{
				sc.setScrollPosition( currentPosition );
			}
		};	
		
		addScrollHack();
				
		add( sc );
	}
	
	/**
	 * The scroll offset is saved on mouse down and restored 5 ms after mouse up. Any scrolling the
	 * tree does while handling the click is undone, so the view stays where the user left it.
	 */
	private void addScrollHack()
	{
	    tree.addMouseDownHandler( new MouseDownHandler()
		{
			public void onMouseDown( MouseDownEvent event )
			{
				currentPosition = sc.getScrollPosition();
			}
		});
		
		tree.addMouseUpHandler( new MouseUpHandler()
		{
			public void onMouseUp( MouseUpEvent event )
			{
				timer.schedule( 5 );
			}
		});
	}
	
	/**
	 * Searches the matched branch under rootxpath when forMatched is set, otherwise the shared
	 * items. If nothing matches, the current selection and the action box are left unchanged.
	 */
	public void setFieldItem( String assetType, String xpath, String rootxpath, boolean forMatched )
	{
		TreeItem found;
		if ( forMatched )
		{
			found = findMatchedFieldItem( assetType, rootxpath, xpath );
		}
		else
		{			
			found = findNonMatchedItem( assetType, xpath );
		}
		
		if ( found == null )
		{
			return;
		}
		selectedItem = found;
		actionBox.updateFields((IFieldTreeObject) selectedItem.getUserObject());
	}
	
	public void setFieldItem( String assetType, String xpath )
	{		
		setFieldItem( assetType, xpath, null, false );
	}
	
	/**
	 * Depth-first, preorder search returning the first node whose user object has both the asset
	 * type and the xpath. Each node's asset type and field must be non-null for the equals calls.
	 */
	private TreeItem findFieldItem( TreeItem root, String assetType, String xpath )
	{
		IFieldTreeObject rootObj = ( IFieldTreeObject ) root.getUserObject();
		
		if ( rootObj.getAssetType().equals( assetType ) && rootObj.getField().equals( xpath ) )
		{
			return root;
		}
		
		for ( int i = 0; i < root.getChildCount(); i++ )
		{
			TreeItem item = findFieldItem( root.getChild( i ), assetType, xpath );
			
			if ( item != null )
			{
				return item;
			}
		}
		
		return null;
	}
	
	private TreeItem findNonMatchedItem( String assetType, String xpath )
	{
		for ( TreeItem item : nonMatchedTreeItem )
		{
			TreeItem foundItem = findFieldItem( item, assetType, xpath );
			
			if ( foundItem != null )
			{
				return foundItem;
			}
		}
		
		return null;
	}
	
	/**
	 * A matched object is located using its parent's field as the root xpath.
	 */
	public void setFieldItem( IFieldTreeObject treeObject )
	{
		if ( treeObject instanceof MatchedItemTreeObj )
		{
			MatchedItemTreeObj mto = ( MatchedItemTreeObj ) treeObject;
						
			setFieldItem( mto.getAssetType(), mto.getField(), mto.getParent().getField(), true );
		}
		else
		{
			setFieldItem( treeObject.getAssetType(), treeObject.getField() );
		}
	}
	
	/**
	 * Only matched children whose field equals rootxpath are searched. Each child must hold a
	 * MatchedItemTreeObj for the cast.
	 */
	private TreeItem findMatchedFieldItem( String assetType, String rootxpath, String xpath )
	{
		for ( int i = 0; i < matchedItem.getChildCount(); i++ )
		{
			MatchedItemTreeObj treeObj = ( MatchedItemTreeObj ) matchedItem.getChild( i ).getUserObject();
			
			if ( treeObj.getField().equals( rootxpath ) )
			{
				TreeItem item = findFieldItem( matchedItem.getChild( i ), assetType, xpath );
				
				if ( item != null )
				{
					return item;
				}
			}
		}
		
		return null;		
	}
	
	private void collapseTree()
	{
		for ( int i = 0; i < tree.getItemCount(); i++ )
		{
			collapseTreeItem( tree.getItem( i ) ); 
		}
	}
	
	/**
	 * Recurses only below expanded items, so a node inside an already collapsed item keeps its own
	 * state.
	 */
	private void collapseTreeItem( TreeItem item )
	{
		if ( item.getState() )
		{
			item.setState( false );
			
			for ( int i = 0; i < item.getChildCount(); i++ )
			{
				collapseTreeItem( item.getChild( i ) );
			}
		}
	}
	
	/**
	 * Duplicates are skipped by equals on the user object, so the same matched field appears only
	 * once in this branch.
	 */
	public void addMatchedItemToTree( TreeItem item )
	{
		IFieldTreeObject fieldObject = ( IFieldTreeObject ) item.getUserObject();
		
		//check to see if that field already exists
		for ( int i = 0; i < matchedItem.getChildCount(); i++ )
		{
			if ( matchedItem.getChild( i ).getUserObject().equals( fieldObject ) )
			{
				return;
			}
		}
		TreeItem stub = TreeCreator.cloneMatchedItemRootAssetType( item );
		matchedItem.addItem( stub );
	}
	
	/**
	 * Removes only the first child whose user object equals the given object.
	 */
	public void removeMatchedItemFromTree( IFieldTreeObject fieldObject )
	{
		for ( int i = 0; i < matchedItem.getChildCount(); i++ )
		{
			if ( matchedItem.getChild( i ).getUserObject().equals( fieldObject ) )
			{
				matchedItem.removeItem( matchedItem.getChild( i ) );
				break;
			}
		}		
	}
	
	/**
	 * Example with boxes A and B: opening A moves the shared items into A's tree, opening B moves
	 * them to B, and reopening A moves them back and collapses everything. The stored selection is
	 * then reselected and scrolled into view. The popup is shown at the clicked widget's top-left
	 * corner, and the rule's warnings are cleared.
	 */
	public void onClick( ClickEvent event )
	{
		if ( lastActiveTree == null 
				|| lastActiveTree != tree )
		{
			for ( TreeItem item : nonMatchedTreeItem )
			{
				tree.addItem( item );
			}
			collapseTree();
			if ( selectedItem != null )
			{
				tree.setSelectedItem( selectedItem );
				tree.ensureSelectedItemVisible();
			}
			
			lastActiveTree = tree;
		}
		
		final Widget widget = (Widget) event.getSource();
        setPopupPositionAndShow( new PopupPanel.PositionCallback()
        {
  			public void setPosition( int offsetWidth, int offsetHeight )
  			{
				setPopupPosition( widget.getAbsoluteLeft(), widget.getAbsoluteTop() );
			}
		});
		
		actionBox.getRule().clearWarningMessages();
	}

	/**
	 * Nodes with no user object or without action support are ignored, and the popup stays open. A
	 * valid node is expanded and selected before the box is notified.
	 */
	public void onSelection( SelectionEvent<TreeItem> event )
	{		
		TreeItem item = ( TreeItem ) event.getSelectedItem();
		IFieldTreeObject fieldTree = ( IFieldTreeObject ) item.getUserObject();
		
		if ( fieldTree == null || ! fieldTree.supportsActions() )
		{
			return;
		}
		
		selectedItem = item;
		selectedItem.setState( true);
		selectedItem.setSelected( true );
		actionBox.updateFields((IFieldTreeObject) item.getUserObject());
		
		hide();
	}
	
	public IFieldTreeObject getCurrentSelected()
	{
		if ( selectedItem != null )
		{
			return ( IFieldTreeObject ) selectedItem.getUserObject();
		}
		
		return null; 		
	}
	
	/**
	 * Only a node from the matched branch has a parent here, and the result is null when nothing
	 * is selected.
	 */
	public IFieldTreeObject getCurrentSelectedParent()
	{
		IFieldTreeObject currSelected = getCurrentSelected();
		if ( currSelected instanceof MatchedItemTreeObj )
		{
			return ((MatchedItemTreeObj) currSelected).getParent();
		}
		return null;
	}
	
}
