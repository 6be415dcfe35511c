package com.sysavio.cms.portal.ui.title.client.model.search;

/**
 * Root of a quick search: the text searched for, in place of criteria.
 */
public class UITitleFilterQuickSearch implements IUITitleFilterNode {

    private String searchText;

    public UITitleFilterQuickSearch() {
        // for serialization
    }

    public UITitleFilterQuickSearch(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
