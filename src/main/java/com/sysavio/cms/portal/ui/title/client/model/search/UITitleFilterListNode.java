/*
 * A filter node that combines child filter nodes under one logical operator, AND by default, so
 * nested list and value nodes form a filter tree.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

public class UITitleFilterListNode implements IUITitleFilterNode{
    
    /**
     * Package-private; the AND default holds when the no-argument constructor is used.
     */
    TitleFilterOperator uiRetOperator = TitleFilterOperator.AND;
    
    List<IUITitleFilterNode> list = new ArrayList<IUITitleFilterNode>();

    public UITitleFilterListNode() {}
    
    public UITitleFilterListNode(TitleFilterOperator uiRetOperator) {
        super();
        
        this.uiRetOperator = uiRetOperator;
        
    }

    public void setUiRetOperator(TitleFilterOperator uiRetOperator) {
        this.uiRetOperator = uiRetOperator;
    }

    public TitleFilterOperator getUiRetOperator() {
        return uiRetOperator;
    }

    public List<IUITitleFilterNode> getList() {
        return list;
    }
    
    public void setList(List<IUITitleFilterNode> list) {
        // Replaces the list reference; passing null makes addItem and isEmpty throw
        // NullPointerException.
        this.list = list;
    }
    
    public void addItem( IUITitleFilterNode node ) {
        this.list.add(node);
    }
    
    public boolean isEmpty(){
        return (list.size() == 0);
    }
}
