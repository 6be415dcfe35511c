package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

/**
 * Why the distribution of a site title failed, as the workflow reported it.
 */
public class DistributionFailureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String failureReason;

	public DistributionFailureInfo(String failureReason) {
		this.failureReason = failureReason;
	}

	public String getFailureReason() {
		return failureReason;
	}
}
