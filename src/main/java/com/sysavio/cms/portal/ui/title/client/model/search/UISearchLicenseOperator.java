/*
 * Names three license search choices as a GWT-serializable enum.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UISearchLicenseOperator implements IsSerializable {
    ACTIVE_BETWEEN, START_BETWEEN, END_BETWEEN
}
