package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Node in the criteria tree. children holds the logical child rows and childrenPanel displays
 * them; both are kept in step.
 */
public abstract class PredicateRowBase extends VerticalContainer 
{
	
	protected PredicateRowBase parentList;
    
    protected TitleConstants myConstants;
    
    protected List<PredicateRowBase> children = new ArrayList<PredicateRowBase>();
    
    protected VerticalContainer childrenPanel = new VerticalContainer();

    protected PredicateRowBase()
    {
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
	
	public abstract boolean validate();
	
	public List<PredicateRowBase> getChildRowNodes() {
		return children;
	}
	
	/**
	 * Adding a row to a group shows that group's operator list. The parent link is set before the
	 * row is listed.
	 */
	public void addChildRow(PredicateRow child) {
           
        if (this instanceof PredicateList) {
           PredicateList parent = (PredicateList) this;                
           parent.setOperatorListVisible(true);                
        }

        child.setParentList(this);
		
		children.add(child);
		childrenPanel.add(child);        
    }


    public void clearChildPanel() {
    	childrenPanel.clear();
    }
    
    /**
     * Cell 0 is an empty spacer, so children appear indented under their owner.
     */
    protected FlexTable createContainer() {
        
        FlexTable tableContainer = new FlexTable();    
        
        tableContainer.setWidget(0, 0, new LabelWidget(""));
        tableContainer.getCellFormatter().setStyleName(0, 0, "eval-child-spacing");
        
        tableContainer.setWidget(0, 1, childrenPanel);
        
        return tableContainer;        
    }

    /**
     * Deleted rows don't count. Every child is cast to PredicateRow.
     */
    public boolean isChildrenEmpty() {

    	   for (PredicateRowBase row : children) {
    		   
    		   PredicateRow predicate = (PredicateRow)row;
    		   
    		   if (!predicate.isDeleted()) {
    			   return false;
    		   }
    	   }

    	   return true;
    }
}
