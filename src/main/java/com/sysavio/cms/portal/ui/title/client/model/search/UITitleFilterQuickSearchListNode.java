/*
 * Holds a quick-search text, a list of child filter nodes and a TitleFilterOperator that defaults
 * to AND. Both constructors create an empty list, so addItem and isEmpty work at once. setList
 * replaces that list, and a null list would make both methods throw. isEmpty checks only the
 * children, not the search text.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

public class UITitleFilterQuickSearchListNode implements IUITitleFilterNode {

    private String searchText;

    /**
     * Package-visible, so other classes in this package can read or set it directly.
     */
    TitleFilterOperator uiRetOperator = TitleFilterOperator.AND;
    List<IUITitleFilterNode> list;

    public UITitleFilterQuickSearchListNode() {
        list = new ArrayList<IUITitleFilterNode>();
        setSearchText("");
    }

    public UITitleFilterQuickSearchListNode(String searchText) {
        list = new ArrayList<IUITitleFilterNode>();
        setSearchText(searchText);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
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
        this.list = list;
    }

    public void addItem(IUITitleFilterNode node) {
        list.add(node);
    }

    public boolean isEmpty() {
        return list.size() == 0;
    }

}
