package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Owner kind of a contact.
 */
public enum UiContactType implements IsSerializable {
    COPYRIGHT_HOLDER,
    CONTRACT,
    DEAL
}
