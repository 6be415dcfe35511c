/*
 * The single CIS mode value, STDADI30.
 */
package com.ericsson.cms.sites.core.entities;

public enum CISMode {
	STDADI30
}
