/*
 * Declares the keyed UI strings for the add-titles service, schedule failures, inactive titles and
 * the alerts component; ConstantsWithLookup also lets the client fetch any of them by key name.
 */
package com.sysavio.cms.pmm.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface ContentConstants
   extends ConstantsWithLookup
{
   String addTitlesServiceName();
   String addTitlesServiceDescription();
   String addTitlesServiceSuccess0();
   String addTitlesServiceSuccess1();
   String addTitlesServiceScheduleFailure();
   String scheduleRequiredFailure();
   String VAL_SCHEDULE_003();
   String INACTIVE_TITLE();
   String alertsTitle();
   String componentDisplayName();
}
