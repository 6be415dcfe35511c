/*
 * Supplies the Tools UI strings. Each method first reads the GWT constant as a fallback, then asks
 * UILocalizedMessageUtil for the "tools" message under the same key, passing that fallback as the
 * default.
 */
package com.ericsson.cms.tools.ui.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nToolsConstants
{
    /**
     * This deferred-binding instance supplies the per-locale defaults for the keys below.
     */
    private ToolsConstants messages = (ToolsConstants) GWT.create(ToolsConstants.class);
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("tools");

    public String portletTitle()
    {
        String defVal = messages.portletTitle();
        return messageUtil.getMessage("portletTitle", defVal);
    }

    public String componentDisplayName()
    {
        String defVal = messages.componentDisplayName();
        return messageUtil.getMessage("componentDisplayName", defVal);
    }

    public String portletNoData()
    {
        String defVal = messages.portletNoData();
        return messageUtil.getMessage("portletNoData", defVal);
    }

}
