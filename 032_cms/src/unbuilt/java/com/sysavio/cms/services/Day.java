/*
 * Names the seven days of the week, from Sunday through Saturday.
 */
package com.sysavio.cms.services;

public enum Day 
{
	SUNDAY,
	MONDAY,
	TUESDAY,
	WEDNESDAY,
	THURSDAY,
	FRIDAY,
	SATURDAY
}
