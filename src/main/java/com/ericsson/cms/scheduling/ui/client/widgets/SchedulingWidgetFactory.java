/*
 * Creates either the plain scheduling widget or the date-range version, passing the config on
 * unchanged.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

public class SchedulingWidgetFactory 
{
  public static SchedulingWidget create(SchedulingWidgetConfig widgetConfig)
  {
	return new SchedulingWidget(widgetConfig);
  }
  
  public static SchedulingWidget2 create2(SchedulingWidgetConfig widgetConfig)
  {
	return new SchedulingWidget2(widgetConfig);
  }
}
