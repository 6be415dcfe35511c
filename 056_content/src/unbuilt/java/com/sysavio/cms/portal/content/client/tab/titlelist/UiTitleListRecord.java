/*
 * Wraps a UiTitleList as a table record, and the record's key comes from the wrapped list.
 */
package com.sysavio.cms.portal.content.client.tab.titlelist;

import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiTitleListRecord implements Record<UiTitleListKey> {

    private UiTitleList titleList;

    /**
     * With this constructor titleList stays null, so getKey throws NullPointerException until
     * setTitleList is called.
     */
    public UiTitleListRecord() {
    }

    public UiTitleListRecord(UiTitleList titleList) {
        this.titleList = titleList;
    }

    public UiTitleListKey getKey() {
        return titleList.getKey();
    }

    public UiTitleList getTitleList() {
        return titleList;
    }

    public void setTitleList(UiTitleList titleList) {
        this.titleList = titleList;
    }
}
