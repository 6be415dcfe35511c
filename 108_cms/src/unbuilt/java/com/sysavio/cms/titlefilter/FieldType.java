/*
 * Enum naming which kind of field each side of a predicate refers to.
 */
package com.sysavio.cms.titlefilter;

public enum FieldType {
	ASSET, PMM_TITLE
}
