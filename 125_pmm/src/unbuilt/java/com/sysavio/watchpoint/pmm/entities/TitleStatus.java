package com.sysavio.watchpoint.pmm.entities;

/**
 * The status (lifecycle) of the title. This enum defines the code for all states that a title transitions through.
 */
public enum TitleStatus
{
	/**
	 * Reordering these constants changes the results of ordinal() and compareTo.
	 */
	DRAFT,
	COMMITTED,
	READY,
	APPROVED,
	RETIRED;
}
