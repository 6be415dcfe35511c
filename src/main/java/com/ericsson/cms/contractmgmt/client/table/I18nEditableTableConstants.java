/*
 * Supplies localized labels and messages for the paged editable table: each method takes the
 * built-in GWT text for its key and asks the "contract" message utility for that key, passing the
 * built-in text along as the fallback.
 */
package com.ericsson.cms.contractmgmt.client.table;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nEditableTableConstants {

    /**
     * Deferred-binding instance holding the default text used as each fallback.
     */
    private EditableTableConstants messages = GWT.create(EditableTableConstants.class);
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil(
                                                                  "contract");

    public String rowsPerPage() {
        String defVal = messages.rowsPerPage();
        return messageUtil.getMessage("rowsPerPage", defVal);
    }

    public String goToPage() {
        String defVal = messages.goToPage();
        return messageUtil.getMessage("goToPage", defVal);
    }

    public String invalidPageSize() {
        String defVal = messages.invalidPageSize();
        return messageUtil.getMessage("invalidPageSize", defVal);
    }

    public String invalidPageNumber() {
        String defVal = messages.invalidPageNumber();
        return messageUtil.getMessage("invalidPageNumber", defVal);
    }
}
