package com.ericsson.cms.contractmgmt.client.table;

import com.google.gwt.i18n.client.Constants;

/**
 * Default texts of the editable table (EditableTableConstants.properties).
 */
public interface EditableTableConstants extends Constants {

    String rowsPerPage();

    String goToPage();

    String invalidPageSize();

    String invalidPageNumber();
}
