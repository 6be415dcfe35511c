package com.ericsson.cms.scheduling.ui.client.widgets;

public class SchedulingWidgetFactory 
{
  public static SchedulingWidget create(SchedulingWidgetConfig widgetConfig)
  {
	    SchedulingWidget schedulingWidget = new SchedulingWidget(widgetConfig);

	return schedulingWidget;
  }
  
  /**
   * Takes the same config as create(), but the result also has start and end date boxes above its
   * SchedulingWidget.
   */
  public static SchedulingWidget2 create2(SchedulingWidgetConfig widgetConfig)
  {
	    SchedulingWidget2 schedulingWidget = new SchedulingWidget2(widgetConfig);

	return schedulingWidget;
  }
}
