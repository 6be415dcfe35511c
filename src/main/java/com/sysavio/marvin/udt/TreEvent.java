/*
 * Events that can trigger rule sets; TreRuleSet stores each one by its ordinal.
 */
package com.sysavio.marvin.udt;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum TreEvent {
	INGESTED,
	UICREATED,
	UIUPDATED,
	NORMALIZED,
	SCHEDULE,
	TARGETED,
	PURGE,
	DELETED
}
