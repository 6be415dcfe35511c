/*
 * Bean that links one site copy to its distribution site and holds its distribution state. That
 * state is the status and when it last changed, a failure reason, the distributed version, a
 * changed-after-distribution flag and the retry attempts. SiteTitleManager creates the bean with
 * the copy title's id as its own and always sets the status and the time together.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.Date;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * The site copy of a title on a distribution site, with its distribution status. The site copy
 * is itself a title (its original is the master title).
 */
public class DistributionSiteTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Same value as the copy title's id; SiteTitleManager.deleteTitle loads this row by a title
	 * id.
	 */
	private Long id;
	private Title title;
	private DistributionSite distributionSite;
	/**
	 * Starts as TARGETED. While it is IN_PROGRESS, only a forced delete removes the copy.
	 */
	private DistributionStatus status;
	/**
	 * Set to the current time alongside every status change that SiteTitleManager makes.
	 */
	private Date statusUpdatedTime;
	private String failureReason;
	private String distributedVersion;
	private boolean changedAfterDistribution;
	/** The distribution retries made after failures. */
	private int attempts;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public DistributionSite getDistributionSite() {
		return distributionSite;
	}

	public void setDistributionSite(DistributionSite distributionSite) {
		this.distributionSite = distributionSite;
	}

	public DistributionStatus getStatus() {
		return status;
	}

	public void setStatus(DistributionStatus status) {
		this.status = status;
	}

	public Date getStatusUpdatedTime() {
		return statusUpdatedTime;
	}

	public void setStatusUpdatedTime(Date statusUpdatedTime) {
		this.statusUpdatedTime = statusUpdatedTime;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public String getDistributedVersion() {
		return distributedVersion;
	}

	public void setDistributedVersion(String distributedVersion) {
		this.distributedVersion = distributedVersion;
	}

	public boolean isChangedAfterDistribution() {
		return changedAfterDistribution;
	}

	public void setChangedAfterDistribution(boolean changedAfterDistribution) {
		this.changedAfterDistribution = changedAfterDistribution;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
}
