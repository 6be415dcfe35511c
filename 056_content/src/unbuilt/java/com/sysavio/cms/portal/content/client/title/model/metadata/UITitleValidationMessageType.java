/*
 * The three severities a title validation message can carry, sent through GWT RPC.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata;

import com.google.gwt.user.client.rpc.IsSerializable;

/** Validation message type. */
public enum UITitleValidationMessageType implements IsSerializable {
        Information,
        Warning,
        Error;
}
