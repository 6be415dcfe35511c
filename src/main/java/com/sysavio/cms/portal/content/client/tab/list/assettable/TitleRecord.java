package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record wrapping a search result and keyed by its id, so table rows are identified by title
 * id.
 */
public class TitleRecord implements Record<Long> {

    private UISearchResultRec title;

    public TitleRecord(UISearchResultRec title) {
        this.title = title;
    }

    @Override
    public Long getKey() {
        return title.getId();
    }

    /**
     * @return the title
     */
    public UISearchResultRec getTitle() {
        return title;
    }


    /**
     * @return true when the title of this row is an offer
     */
    public boolean isOffer() {
        return title.isOffer();
    }
}
