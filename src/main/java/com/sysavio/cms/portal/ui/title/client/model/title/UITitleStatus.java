package com.sysavio.cms.portal.ui.title.client.model.title;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This object captures the Status dimensions of a Title.
 */
public enum UITitleStatus implements IsSerializable {
	
	/**
	 * Each constant name is appended to "status" to find its icon and label.
	 */
	DRAFT,
	COMMITTED,		//all dates entered.
	READY,			//All dates Committed and all required Assets are in Ready state.
	APPROVED,
	RETIRED,
	PLANNED;
}
