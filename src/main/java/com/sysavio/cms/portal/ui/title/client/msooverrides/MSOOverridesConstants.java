/*
 * GWT generates the lookup; noMSOs returns one localized message string.
 */
package com.sysavio.cms.portal.ui.title.client.msooverrides;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface MSOOverridesConstants extends ConstantsWithLookup {
    String noMSOs();
}
