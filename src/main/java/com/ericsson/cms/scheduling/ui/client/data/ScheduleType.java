/*
 * Five schedule kinds, serializable over GWT RPC; ScheduleInfo holds one of them.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum ScheduleType implements IsSerializable {

    ON_DATE, EVERY_N_DAYS, ON_DAY_EVERY_N_WEEKS, N_DAYS_FROM_METADATA, EVERY_N_HOURMINS

}
