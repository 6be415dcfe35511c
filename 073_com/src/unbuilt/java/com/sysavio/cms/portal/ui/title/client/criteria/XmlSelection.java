/*
 * Popup for picking a node from a tree built from an asset specification, showing either the full
 * tree or one branch on its own. The constructor fills the full tree from TreeCreator.populateTree
 * and wraps each tree in a fixed-size scroll container. Each show call stores the
 * XmlSelectionHandler, puts the matching container in the popup, preselects the node that matches
 * a given XmlTreeObject and positions the popup. Clicking a selectable node expands its ancestors,
 * reports the node to that handler and hides the popup. Mouse handlers on both trees save the
 * scroll offset on press and put it back shortly after release.
 */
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
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.Iterator;
import java.util.List;

public class XmlSelection extends PopupContainer{
	private TreeWidget tree = new TreeWidget();
	private TreeWidget subtree = new TreeWidget();
	private XmlSelectionHandler handler;
	/**
	 * Scroll offset saved on mouse down. Both trees share this one field, so it holds whichever
	 * container was pressed last.
	 */
	private int currentPosition = 0;
	private static final int BOX_HEIGHT_INT = 200;
	private ScrollContainer full = new ScrollContainer();
	private ScrollContainer partial = new ScrollContainer();
	private List<TreeItem> items;
	/**
	 * Puts the full tree's container back to the saved offset. The timer is scheduled a few
	 * milliseconds after mouse up, so it runs once the click has been handled.
	 */
	private Timer tfull = new Timer() {
	  public void run() {
		  full.setScrollPosition(currentPosition);
	  }
	};
	private Timer tpartial = new Timer(){
		public void run(){
			partial.setScrollPosition(currentPosition);
		}
	};
	
	/**
	 * Both trees get the same kind of selection handler, so a pick in either tree reaches the same
	 * XmlSelectionHandler. Both containers are 250px wide and BOX_HEIGHT_INT high, and the full
	 * tree is shown first.
	 */
	public XmlSelection(UIAssetSpecification spec){
		super(true);
		subtree.addSelectionHandler(this.getSelectionHandler());
		tree.addSelectionHandler(this.getSelectionHandler());
		items = TreeCreator.populateTree(spec);
		for(TreeItem item: items){
			tree.addItem(item);
		}
		full.setSize("250px", (BOX_HEIGHT_INT + "px"));
		full.add(tree);
		partial.setSize("250px", (BOX_HEIGHT_INT + "px"));
		partial.add(subtree);
		setWidget(full);
		addScrollHack();
	}
	
	/**
	 * On mouse down, records the container's current scroll offset. On mouse up, schedules the
	 * matching timer for 5 ms later, which resets the container to that offset and undoes any
	 * scroll change made while the click was handled.
	 */
	private void addScrollHack(){
		tree.addMouseDownHandler(new MouseDownHandler(){
			@Override
			public void onMouseDown(MouseDownEvent event) {
				currentPosition = full.getScrollPosition();
			}
		});
		
		tree.addMouseUpHandler(new MouseUpHandler(){
			@Override
			public void onMouseUp(MouseUpEvent event) {
				tfull.schedule(5);
			}
		});
		subtree.addMouseDownHandler(new MouseDownHandler(){
			public void onMouseDown(MouseDownEvent event){
				currentPosition = partial.getScrollPosition();
			}
		});
		
		subtree.addMouseUpHandler(new MouseUpHandler(){
			public void onMouseUp(MouseUpEvent event){
				tpartial.schedule(5);
			}
		});
	}
	
	/**
	 * The handler is stored before anything else because the selection handler calls it on every
	 * pick. A call to the branch variant may have left the partial container in place, so the full
	 * one is put back.
	 */
	public void show(final int x, final int y, XmlSelectionHandler handler, XmlTreeObject xmlObj){
		this.handler = handler;
		//If it is currently showing partial, need to swap back to full since that's what the default is
		if(this.getWidget() != full){
			setWidget(full);
		}
		// findItem returns null when no node has both the same asset type and the same xpath, and
		// that null is passed straight to setSelectedItem.
		if(xmlObj != null){
			String assType = xmlObj.getAssetType();
			String xpath = xmlObj.getXpath();
			TreeItem item = findItem(assType, xpath);
			this.tree.setSelectedItem(item, true);
		}
		
	    showTree(x, y);
	}
	
	//Pages out other trees and only show a sub-set from selected tree
	public void show(final int x, final int y, final XmlTreeObject xmlObj, XmlSelectionHandler handler, TreeItem subitem){
		// With no subitem this falls back to the full-tree show. Otherwise the subtree is emptied
		// first so that it holds only the one branch passed in.
		this.handler = handler;
		//Need TreeItem which represents list node to attach the tree to
		if(subitem == null){
			show(x, y, handler, xmlObj);
			return;
		}
		subtree.clear();
		subtree.addItem(subitem);
		if(this.getWidget() != partial){
			setWidget(partial);
		}
		if(xmlObj != null){
			String assType = xmlObj.getAssetType();
			String xpath = xmlObj.getXpath();
			// The search runs over the subtree only, so a matching node outside the branch is not
			// found.
			TreeItem item = findItem(assType, xpath, subtree);
			this.subtree.setSelectedItem(item, true);
		}
		
	    showTree(x, y);
	}
	
	
	/**
	 * The popup is placed at (x, y) unless a box BOX_HEIGHT_INT tall would run past the bottom of
	 * the window; then it is raised by that height. Example: y=700 in an 800px-high window gives
	 * 900 > 800, so the popup opens at y=500.
	 */
	private void showTree(final int x, final int y){
	   setPopupPositionAndShow(new PopupPanel.PositionCallback() {
		      public void setPosition(int offsetWidth, int offsetHeight) {
		        //Get window height
		    	  int height = Window.getClientHeight();
		          int yOffset = 0;
		          if((y + BOX_HEIGHT_INT) > height){
		        	  yOffset = BOX_HEIGHT_INT;
		          }
		          setPopupPosition(x, y - yOffset);
		      }
		     });
	}
	/**
	 * Nodes the handler rejects are ignored and the popup stays open. For an accepted node, every
	 * ancestor is opened and the node itself is expanded and selected before the handler is told
	 * and the popup hides.
	 */
	private SelectionHandler<TreeItem> getSelectionHandler(){
		return new SelectionHandler<TreeItem>(){
	
			@Override
			public void onSelection(SelectionEvent<TreeItem> event) {
				TreeItem item = (TreeItem)event.getSelectedItem();
				if(handler.isSelectable(item)){
					expandParents(item);
					item.setState(true);
					item.setSelected(true);
					handler.onXmlSelection(item);
					hide();
				}
				//Otherwise, nothing to do
			}
			
		};
	
	}
	
	/**
	 * Returns the XmlTreeObject stored on the matching node of the full tree, or null when no node
	 * matches.
	 */
	public XmlTreeObject findObject(String sectionType,  String xpath){
		TreeItem item = findItem(sectionType, xpath);
		if(item != null){
			XmlTreeObject obj = (XmlTreeObject)item.getUserObject();
			return obj;
		}
		return null;
	}
	
	public TreeItem findItem(String sectionType,  String xpath){
		return findItem(sectionType, xpath, tree);
	}
	
	
	/**
	 * Walks the items given by the tree's iterator and returns the first one whose user object has
	 * an equal asset type and an equal xpath. A null asset type or xpath on a node never matches,
	 * and the result is null when nothing matches.
	 */
	private TreeItem findItem(String assetType, String xpath, TreeWidget tree){
		TreeItem selected = null;
		Iterator<TreeItem> iterator = tree.treeItemIterator();
		while(iterator.hasNext()){
			TreeItem item = iterator.next();
			XmlTreeObject obj = (XmlTreeObject)item.getUserObject();
			String findSectionType = obj.getAssetType();
			String findXPath = obj.getXpath();
			if (findSectionType != null && findSectionType.equals(assetType)) {
				if (findXPath != null && findXPath.equals(xpath)) {
					selected = item;
					//First match wins; duplicates in the tree are not distinguished.
					break;
				}
			}
		}
		return selected;
	}
	
	/**
	 * Searches the full tree only, by the object's asset type and xpath.
	 */
	public TreeItem findItem(XmlTreeObject obj){
		return findItem(obj.getAssetType(),obj.getXpath());
	}
	
	public void setSelectedValue(TreeItem item){
	  tree.setSelectedItem(item);
	}
	
	/**
	 * Opens each ancestor, from the direct parent up to the root, so the selected node is visible.
	 */
	private void expandParents(TreeItem item){
		if(item.getParentItem() != null){
			TreeItem p = item.getParentItem();
			p.setState(true);
			expandParents(p);
		}
	}
	
}
