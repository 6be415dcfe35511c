/*
 * Seven weekday constants, starting with MONDAY, serializable over GWT RPC.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum DayOfWeek implements IsSerializable
{
   MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
