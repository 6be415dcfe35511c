/*
 * Contract for scheduler tabs: notified of selection and given a shared message area.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

public interface ISchedulerTab {
	public void setSelected(boolean selected);

	public void setMessageArea(MessageArea messageArea);
}
