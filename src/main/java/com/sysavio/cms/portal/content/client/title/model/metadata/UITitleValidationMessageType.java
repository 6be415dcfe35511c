package com.sysavio.cms.portal.content.client.title.model.metadata;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Represents the different types of Title validation message.
 */
public enum UITitleValidationMessageType implements IsSerializable{
	/**
	 * Shared with the client over GWT RPC, so both sides need the same constants.
	 */
	Information,
	Warning,
	Error,
	Succeed
}
