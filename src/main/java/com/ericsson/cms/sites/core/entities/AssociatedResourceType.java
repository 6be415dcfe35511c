/*
 * Whether an associated resource is used or monitored by its site.
 */
package com.ericsson.cms.sites.core.entities;

public enum AssociatedResourceType {
	ASSOCIATED, MONITORED
}
