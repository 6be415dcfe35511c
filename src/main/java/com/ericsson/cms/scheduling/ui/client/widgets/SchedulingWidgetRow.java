/*
 * Base row for one schedule option: a radio button followed by whatever the row adds. Here the
 * type is null, the info is a new empty ScheduleInfo, validation gives an empty list, and reset,
 * setScheduleInfo and setMetadataTree do nothing.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.user.client.ui.RadioButton;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.List;

public class SchedulingWidgetRow extends HorizontalContainer 
{
	RadioButton radioButton;
	public SchedulingWidgetRow()
	{
		setVerticalAlignment(ALIGN_MIDDLE);
		// Every row uses the group name "scheduleType", so checking one row's radio button
		// unchecks every other row's button on the page.
		radioButton = new RadioButton("scheduleType");
		add(radioButton);
	}
	public boolean isChecked()
	{
		return radioButton.getValue();
	}
	public void setChecked(boolean checked)
	{
		radioButton.setValue(checked);
	}
	public ScheduleType getScheduleType()
	{
		return null;
	}
	public ScheduleInfo getScheduleInfo()
	{
		return new ScheduleInfo();
	}
	public void setScheduleInfo(ScheduleInfo scheduleInfo)
	{
		
	}
	public void reset()
	{
		
	}
	public List<String> validate()
	{
		return new ArrayList<String>();
	}
	public void setMetadataTree(UiMetadataTree metadataTree) 
	{
		
	}
	/**
	 * Only the radio button is enabled or disabled here.
	 */
	public void setEnabled(boolean enabled)
	{
		radioButton.setEnabled(enabled);
	}
}
