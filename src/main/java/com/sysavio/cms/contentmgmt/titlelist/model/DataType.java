/*
 * Value kinds, from numbers and text to dates, times, flags and images.
 */
package com.sysavio.cms.contentmgmt.titlelist.model;

public enum DataType {
	INTEGER,
	FLOAT,
	STRING,
	DATE,
	TIME,
	BOOLEAN,
	IMAGE;
}
