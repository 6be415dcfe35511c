package com.sysavio.cms.portal.content.client.title.view.series;

import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultTableColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

/**
 * A search result column of the episodes table; its values are shown without links to the
 * results list.
 */
public class EpisodeTableColumn extends SearchResultTableColumn {

    public EpisodeTableColumn(UiColumn column) {
        super(column, null);
    }
}
