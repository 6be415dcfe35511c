/*
 * Declares parameterized client messages that build alert text for planner and pitch schedules
 * from a start date, originator and day-of-week text, plus a source timezone for pitch schedules.
 */
package com.sysavio.cms.pmm.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface ContentMessages
   extends Messages
{
   String plannerAlert(String startingLocalDate,
                       String originator,
                       String daysOfWeekAlert);
   String pitchScheduleAlert(String startingLocalDate,
                             String sourceLocalTimezone,
                             String originator,
                             String daysOfWeekAlert);      
}
