/*
 * GWT-serializable enumeration of three field kinds: ASSET, PMM_TITLE and SITE.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIFieldType implements IsSerializable {
	ASSET, PMM_TITLE, SITE;
}
