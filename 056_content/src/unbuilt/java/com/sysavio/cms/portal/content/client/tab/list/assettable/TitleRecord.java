/*
 * Wraps a UiTitle as a table record whose key is the title's id, and hands back the wrapped title
 * so column views can read its asset fields.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Adapter of {@link Record} to {@link UiTitle}
 *
 */
public class TitleRecord implements Record<Long> {

    private UiTitle title;

    public TitleRecord(UiTitle title) {
        this.title = title;
    }

    @Override
    public Long getKey() {
        return title.getTitleId();
    }

    public UiTitle getTitle() {
        return title;
    }

}
