/*
 * The five statuses a title's metadata can hold, sent through GWT RPC.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata;

import com.google.gwt.user.client.rpc.IsSerializable;

/** Title status. */
public enum UITitleStatus implements IsSerializable {
    DRAFT,
    COMMITTED,
    READY,
    APPROVED,
    RETIRED;
}
