/*
 * Two modes, EPISODE and SERIES, held by TitleFilter's criteriaMode field.
 */
package com.sysavio.cms.titlefilter;

public enum CriteriaMode {
	EPISODE,
	SERIES
}
