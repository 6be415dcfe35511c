package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The console component that builds criteria: content search or rules.
 */
public enum Component implements IsSerializable {
	CONTENT,
	RULES
}
