/*
 * Builds the portlet's texts that take a value. Each method formats a default with the
 * GWT-generated PortletMessages, then passes the key, that formatted default and the same argument
 * in a one-element Object array to messageUtil.getMessage. It returns that call's result.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nPortletMessages {

	private PortletMessages messages;
	private UILocalizedMessageUtil messageUtil;

	public I18nPortletMessages() {
		// Deferred binding supplies the generated PortletMessages implementation. The "portlet"
		// name matches the one I18nPortletConstants gives its own helper.
		this.messages = (PortletMessages)  GWT.create(PortletMessages.class);
		this.messageUtil = new UILocalizedMessageUtil("portlet");
	}
		
	public String queuedUserTasksPortletTitleWithCount(int taskCount) {
		String defVal = messages.queuedUserTasksPortletTitleWithCount(taskCount);
		// taskCount is autoboxed into the array. Because defVal is already formatted, the value
		// reaches messageUtil twice: once inside the default and once raw.
		return messageUtil.getMessage("queuedUserTasksPortletTitleWithCount",
									  defVal, new Object[] {taskCount});
	}

	public String queuedUserTasksPortletGetDataError(@Messages.Optional String message) {
		String defVal = messages.queuedUserTasksPortletGetDataError(message);
		return messageUtil.getMessage("queuedUserTasksPortletGetDataError",
				  					   defVal, new Object[] {message});
	}
	
	public String canNotGetClusterStatusErrorMessage(int statusCode) {
		String defVal = messages.canNotGetClusterStatusErrorMessage(statusCode);
		return messageUtil.getMessage("canNotGetClusterStatusErrorMessage",
				  					   defVal, new Object[] {statusCode});
	}

	public String grSyncDelayed(int thresholdSecondsWarn) {
		String defVal = messages.grSyncDelayed(thresholdSecondsWarn);
		return messageUtil.getMessage("grSyncDelayed", defVal, new Object[] {thresholdSecondsWarn});
	}

	public String grSyncFailed(int thresholdSecondsFail) {
		String defVal = messages.grSyncFailed(thresholdSecondsFail);
		return messageUtil.getMessage("grSyncFailed", defVal, new Object[] {thresholdSecondsFail});
	}
}
