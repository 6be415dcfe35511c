/*
 * Names the seven days of the week, starting from Sunday.
 */
package com.sysavio.watchpoint.pmm.job.util;

public enum Day {
	SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
}
