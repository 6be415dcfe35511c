package com.ericsson.cms.contractmgmt.client.model;

/**
 * Owner kind of a contact.
 */
public enum UiContactType {
    COPYRIGHT_HOLDER,
    CONTRACT,
    DEAL
}
