/*
 * View input for the title list that carries schedule, title list and license ids, and is marked
 * serializable so it can be sent over GWT RPC.
 */
package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;

public class TitleListViewInput extends ViewInput implements IsSerializable {
    /** Default Constructor for RPC */
    public TitleListViewInput() {
    }

    public TitleListViewInput(long scheduleId, long titleListId, long licenseId) {
        super(scheduleId, titleListId, licenseId);
    }

    /**
     * Sets all three ids back to 0L on this same instance rather than building a new one.
     */
    public void resetInfo(){
        this.scheduleId = 0L;
        this.titleListId = 0L;
        this.licenseId = 0L;
    }
}
