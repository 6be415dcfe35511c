/*
 * Looks up localized server-side message strings. Both getString overloads delegate to one shared
 * utility bound to the "contract" scope and the contractManagerServiceMessages bundle, and the
 * second one also passes format arguments.
 */
package com.ericsson.cms.contractmgmt.server;

import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

public class ContractManagerServiceMessages {
    private static final String BUNDLE_NAME = "com.ericsson.cms.contractmgmt.server.contractManagerServiceMessages"; //$NON-NLS-1$

    private static final LocalizedMessageUtil MESSAGE_UTIL = new LocalizedMessageUtil("contract", BUNDLE_NAME,
            ContractManagerServiceMessages.class.getClassLoader());

    /**
     * Private so that the class is used only through its static methods.
     */
    private ContractManagerServiceMessages() {
    }

    public static String getString(String key) {
        return MESSAGE_UTIL.getMessageValue(key);
    }

    public static String getString(String key, Object... args) {
        return MESSAGE_UTIL.getMessageValue(key, args);
    }
}
