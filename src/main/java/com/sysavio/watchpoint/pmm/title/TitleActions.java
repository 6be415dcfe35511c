package com.sysavio.watchpoint.pmm.title;

/**
 * What happened to a title before it is updated, for the notifications that follow.
 */
public enum TitleActions {
	TITLE_NATIONALIZED_ACTION
}
