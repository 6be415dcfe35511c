package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Owner kind of a document; the order gives the docType numbers of the download servlet (0 to 3).
 */
public enum UiDocumentType implements IsSerializable {
    COPYRIGHT_HOLDER,
    CONTRACT,
    DEAL,
    LICENSE
}
