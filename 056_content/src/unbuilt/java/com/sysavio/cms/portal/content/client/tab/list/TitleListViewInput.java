/*
 * Holds the schedule id and title list id for the title list view; resetInfo sets both to 0, and
 * GWT RPC can serialize it.
 */
package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;

public class TitleListViewInput extends ViewInput implements IsSerializable {
	
	public TitleListViewInput() {
		super();
	}
	
	public TitleListViewInput(long scheduleId, long titleListId) {
		super(scheduleId, titleListId);
	}
	
	public void resetInfo() {
		this.scheduleId = 0L;
		this.titleListId = 0L;
	}
	
}
