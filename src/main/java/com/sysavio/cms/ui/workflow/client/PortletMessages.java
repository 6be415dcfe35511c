/*
 * Localized message patterns filled in with arguments; @Optional lets a pattern omit errorMessage.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.i18n.client.Messages;

public interface PortletMessages extends Messages {
    public String queuedUserTasksPortletTitleWithCount(int count);

    public String queuedUserTasksPortletGetDataError(@Optional
    String errorMessage);
}
