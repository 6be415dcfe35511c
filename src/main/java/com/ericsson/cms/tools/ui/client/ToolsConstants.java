/*
 * GWT generates this from locale properties files, and each method returns its key's value.
 */
package com.ericsson.cms.tools.ui.client;

import com.google.gwt.i18n.client.Constants;

public interface ToolsConstants extends Constants
{

    String portletTitle();

    String componentDisplayName();

    String portletNoData();

}
