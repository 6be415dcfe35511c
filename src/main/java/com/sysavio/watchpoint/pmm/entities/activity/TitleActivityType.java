package com.sysavio.watchpoint.pmm.entities.activity;

/**
 * Work-order activity of a title: running now, or finished.
 */
public enum TitleActivityType {
	CURRENT,
	HISTORICAL
}
