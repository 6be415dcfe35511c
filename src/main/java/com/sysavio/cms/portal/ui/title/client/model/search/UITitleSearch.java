package com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.List;

/**
 * A saved title search: its name, owner and sharing, the filter it runs and the columns it shows.
 * A search not saved yet has the id -1.
 */
public class UITitleSearch extends UITitleSearchBase {

    private UITitleFilter titleFilter;

    public UITitleSearch() {
        // for serialization
    }

    public UITitleSearch(int titleSearchId, String userName, String name, UITitleFilter titleFilter, boolean share) {
        super(titleSearchId, name, userName, share);
        this.titleFilter = titleFilter;
    }

    public UITitleSearch(int titleSearchId, String userName, String name, UITitleFilter titleFilter, boolean share,
            List<UiColumn> displayColumns) {
        super(titleSearchId, name, userName, share, displayColumns);
        this.titleFilter = titleFilter;
    }

    /**
     * A search not saved yet.
     */
    public UITitleSearch(String userName, String name, UITitleFilter titleFilter, boolean share,
            List<UiColumn> displayColumns) {
        this(-1, userName, name, titleFilter, share, displayColumns);
    }

    public UITitleFilter getTitleFilter() {
        return titleFilter;
    }

    public void setTitleFilter(UITitleFilter titleFilter) {
        this.titleFilter = titleFilter;
    }
}
