/*
 * Holds a serializable rule made of a filter tree, an action list and an id. The constructors that
 * take no id set it to -1.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;

import java.util.List;

/**
 * This represents a UI Rule which contains a filter node (structure search tree) and a list of actions
 */
public class UIRule implements IsSerializable {
    /**
     * Stays -1 unless an id is passed to the constructor or set later; an explicit id is kept
     * exactly as given.
     */
    private int id;
    private IUITitleFilterNode uiTitleFilterNode;
    private List<UIAction> actions;

    public UIRule() {
        id = -1;
    }
    
    /**
     * The tree is stored in the IUITitleFilterNode field, so the setter can later replace it with
     * any node type. The actions list is kept by reference, not copied, so later changes to the
     * caller's list show up here.
     */
    public UIRule(UITitleFilterListNode tree, List<UIAction> actions) { 
        id = -1;
        uiTitleFilterNode = tree;
        this.actions = actions;
    } 
    
    public UIRule(int id, UITitleFilterListNode tree, List<UIAction> actions) {
        this.id = id;
        uiTitleFilterNode = tree;
        this.actions = actions;
    }
    
    public IUITitleFilterNode getUiTitleFilterNode() {
        return uiTitleFilterNode;
    }
    
    public void setUiTitleFilterNode(IUITitleFilterNode uiTitleFilterNode) {
        this.uiTitleFilterNode = uiTitleFilterNode;
    }
    
    public List<UIAction> getActions() {
        return actions;
    }
    
    public void setActions(List<UIAction> actions) {
        this.actions = actions;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
}
