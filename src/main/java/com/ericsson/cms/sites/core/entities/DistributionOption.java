/*
 * Three distribution options: automatic, manual or immediate.
 */
package com.ericsson.cms.sites.core.entities;

public enum DistributionOption {
	AUTOMATIC, MANUAL, IMMEDIATE
}
