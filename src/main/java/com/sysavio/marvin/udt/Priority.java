/*
 * Five urgency levels in ascending order; RuleResults keeps the higher ordinal.
 */
package com.sysavio.marvin.udt;

public enum Priority {
	LOWEST,
	LOW,
	NORMAL,
	HIGH,
	HIGHEST
}
