/*
 * Places a search box and a collapse button beside a GWT Tree. Each search walks the tree depth
 * first, parents before children, for items whose text starts with the typed text, ignoring case.
 * It fires a SelectionEvent for the chosen match rather than selecting the item itself. hitNumber
 * records how many matches have been fired, so Enter steps on to the next match while new text
 * starts again from the first. An optional ItemSelectableHandler decides which items may match at
 * all.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

public class TreeSearcher extends HorizontalPanel implements HasSelectionHandlers<TreeItem>  {

	private TextBox txtBox = new TextBox();
	private Button minimize;

	private Tree tree;
	private String lastSearch = "";
	private boolean lastSearchResultedInMatch = true;
	private Integer hitNumber = 0;
	private ItemSelectableHandler selectableChecker;
	
	public TreeSearcher (Tree tree, SelectionHandler<TreeItem> handler, ItemSelectableHandler selectableChecker) {
		this.selectableChecker = selectableChecker;
		this.tree = tree;
		addSelectionHandler(handler);
		minimize = new Button ("-");
		minimize.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				collapseAll();
			}	
		});
		txtBox.addKeyUpHandler(new KeyUpHandler () {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				String txt = txtBox.getText();
				// A search runs only for non-empty text that is new or was sent with Enter, and
				// never on Backspace. Text that extends a prefix which found nothing is skipped,
				// since no item can start with it; for example, after "xq" finds nothing, typing
				// "xqz" does not search.
				if (!(txt.isEmpty()) 
						&& (!lastSearch.equals(txt) || event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
						&& !(event.getNativeKeyCode() == KeyCodes.KEY_BACKSPACE) && 
						(!(txt.startsWith(lastSearch)) || lastSearchResultedInMatch)) {
					findItem (txt, event.getNativeKeyCode() == KeyCodes.KEY_ENTER);
				}
				setFocus();
			}	
		});
		txtBox.setWidth("95%");
		txtBox.addStyleName("field-selector-srchBox");
		add(txtBox);
		add(minimize);
		setCellWidth(txtBox, "100%");
		setCellHorizontalAlignment(txtBox, HasHorizontalAlignment.ALIGN_LEFT);
		setCellHorizontalAlignment(minimize, HasHorizontalAlignment.ALIGN_RIGHT);
	}
	
	/**
	 * Calling this method will force the browser to focus this object. 
	 */
	public void setFocus () {
		txtBox.setFocus(true);
		// The deferred second call applies focus again after the current event handling has
		// finished.
		Scheduler.get().scheduleDeferred(new ScheduledCommand() {
			public void execute() {
				txtBox.setFocus(true);
			}
		});
	}
	
	protected void collapseAll () {
		for (int i = 0; i < tree.getItemCount(); i++) {
			TreeItem item = tree.getItem(i);
			if (item.getState() == true) {
				// A top-level item stays open when a selected item lies somewhere below it, so
				// that selection stays in view.
				if (!collapseHelper(item)) {
					item.setState(false, false);
				}
			}
		}
	}
	
	private boolean collapseHelper (TreeItem parent) {
		boolean result = false;
		for (int i = 0; i < parent.getChildCount(); i++) {
			TreeItem item = parent.getChild(i);
			// Recursing first collapses the deepest branches first. The second setState argument
			// suppresses open and close events, and a branch stays open whenever a selected item
			// lies below it.
			boolean childResult = collapseHelper(item);
			if (item.getState() && !childResult) {
				item.setState(false, false);
			}
			if (childResult || item.isSelected()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * An empty lastSearch is a prefix of every text, and the true match flag keeps that prefix
	 * from blocking the next search.
	 */
	public void reset () {
		txtBox.setText("");
		lastSearch = "";
		lastSearchResultedInMatch = true;
		hitNumber = 0;
	}
	
	public void findItem (String search, boolean next) {
			// Without Enter the count restarts at zero, so the first match fires.
			if (!next) hitNumber = 0;
			boolean foundItem = false;
			MutableInteger searchHit = new MutableInteger(0);
			for (int i = 0; i < tree.getItemCount(); i++) {
				TreeItem item = tree.getItem(i);
				// searchHit is shared across all top-level subtrees, so matches are numbered over
				// the whole tree, and the loop stops once one of them fires.
				if (searchHelper(item, searchHit, search)) {
					foundItem = true;
					break;
				}
			}
			lastSearch = search;
			// After the last match, Enter finds nothing, but the prefix still counts as matching
			// because earlier hits exist, so longer text is still searched.
			lastSearchResultedInMatch = foundItem || hitNumber > 0;
		}
	
	private boolean findItemInTree (TreeItem parent, MutableInteger searchHit, String search) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			TreeItem item = parent.getChild(i);
			if (searchHelper(item, searchHit, search)) return true;
		}
		return false;
	}

	private boolean searchHelper (TreeItem item, MutableInteger searchHit, String search) {
		if (item.getText().toUpperCase().startsWith(search.toUpperCase()) && 
				(selectableChecker == null || selectableChecker.isSelectable(item))) {
			// For example, with items Apple and Apricot and the text "Ap", the first search fires
			// Apple and sets hitNumber to 1. Enter then skips Apple (searchHit becomes 1) and
			// fires Apricot, and a further Enter fires nothing.
			if (hitNumber == searchHit.value) {
				SelectionEvent.fire(this, item);
				hitNumber++;
				return true;
			} else {
				searchHit.value++;
			}
		}
		// Children are still searched even when this item does not match, because a child can
		// match a text its parent does not.
		return findItemInTree (item, searchHit, search);
	}
	
	/**
	 * A boxed counter lets every recursive call update one running match count, which an int
	 * parameter, copied on each call, could not do.
	 */
	private class MutableInteger {
		public MutableInteger (int value) {
			this.value = value;
		}
		public int value;
	}

	/**
	 * Handlers added here receive the SelectionEvent fired by searchHelper, including the handler
	 * passed to the constructor.
	 */
	@Override
	public HandlerRegistration addSelectionHandler(
			SelectionHandler<TreeItem> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
