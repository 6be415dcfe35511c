package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Used to describe characteristics for inherit value search field.
 * <br/> 
 */
public enum UITitleFilterFieldType implements IsSerializable {

	/** Field is from asset. */
	ASSET, 
	/** Field is from PMM title. */
	PMM_TITLE;
}
