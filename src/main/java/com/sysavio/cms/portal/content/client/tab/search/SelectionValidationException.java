/*
 * Checked exception whose message the basic search panel shows when it catches it around
 * SearchColumnPanel.validateSelections.
 */
package com.sysavio.cms.portal.content.client.tab.search;

public class SelectionValidationException extends Exception {
    private static final long serialVersionUID = -1L;

    public SelectionValidationException(String message) {
        super(message);
    }
}
