/*
 * Options for the action on failure; RETRY is the only value.
 */
package com.ericsson.cms.sites.core.entities;

public enum ActionOnFailureOption {
	RETRY
}
