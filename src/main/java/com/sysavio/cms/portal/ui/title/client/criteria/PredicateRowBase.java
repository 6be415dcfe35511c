package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Node in the criteria tree. The children panel displays the child rows and lists and is the only
 * record of them; root is the panel that holds the whole tree.
 */
public abstract class PredicateRowBase extends VerticalContainer 
{
	
	protected PredicateRowBase parentList;

	protected CriteriaListingPanel root;
    
    protected TitleConstants myConstants;
    
    private VerticalContainer childrenPanel = new VerticalContainer();

    protected PredicateRowBase(CriteriaListingPanel root)
    {
        this.root = root;
        myConstants = (TitleConstants)GWT.create(TitleConstants.class);
        
        childrenPanel.setStyleName("predicate-children");
    }
      
    public PredicateRowBase getParentList() {
		return parentList;
	}
	
	public void setParentList(PredicateRowBase parent) {
		this.parentList = parent;
	}
	
	public boolean isRoot() {
		return (parentList == null);
	}
	
	/**
	 * True when every child validates. All children are validated, so each marks its own errors.
	 */
	public boolean validate() {
		boolean valid = true;
		for (Widget w : childrenPanel) {
			valid = ((PredicateRowBase) w).validate() && valid;
		}
		return valid;
	}

	public VerticalContainer getChildrenPanel() {
		return childrenPanel;
	}

	/**
	 * Takes over another node's children panel; the caller re-parents the children.
	 */
	protected void setChildrenPanel(VerticalContainer childrenPanel) {
		this.childrenPanel = childrenPanel;
	}

	public int getChildCount() {
		return childrenPanel.getWidgetCount();
	}
	
	/**
	 * The parent link is set before the child is shown.
	 */
	public void addChildRow(PredicateRowBase child) {
        child.setParentList(this);
		childrenPanel.add(child);        
    }

	public void removeItem(PredicateRowBase item) {
		childrenPanel.remove(item);
	}

	/**
	 * Removes every child.
	 *
	 * @param notifyRemoval whether root is told about the field each removed row held
	 */
    public void clearChildPanel(boolean notifyRemoval) {
    	if (notifyRemoval) {
    		List<PredicateRow> rows = new ArrayList<PredicateRow>();
    		collectRows(this, rows);
    		for (PredicateRow row : rows) {
    			root.notifyRemoval(row.getLhsTreeObject());
    		}
    	}
    	childrenPanel.clear();
    }

    private static void collectRows(PredicateRowBase node, List<PredicateRow> rows) {
    	for (Widget w : node.getChildrenPanel()) {
    		if (w instanceof PredicateRow) {
    			rows.add((PredicateRow) w);
    		}
    		collectRows((PredicateRowBase) w, rows);
    	}
    }
}
