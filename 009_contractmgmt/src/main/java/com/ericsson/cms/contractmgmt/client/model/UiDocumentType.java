package com.ericsson.cms.contractmgmt.client.model;

/**
 * Owner kind of a document; the order gives the docType numbers of the download servlet (0 to 3).
 */
public enum UiDocumentType {
    COPYRIGHT_HOLDER,
    CONTRACT,
    DEAL,
    LICENSE
}
