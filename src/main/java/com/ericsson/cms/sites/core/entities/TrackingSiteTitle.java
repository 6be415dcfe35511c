/*
 * Bean for one tracking site's view of a title: which tracking site follows it, its TrackingStatus
 * and when that status last changed. SiteTitleManager.deleteTitle removes every such row whose
 * title id is the id of the site copy being deleted.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.Date;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * The deployment of a distributed site title as a tracking site follows it.
 */
public class TrackingSiteTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Title title;
	private TrackingSite trackingSite;
	private TrackingStatus status;
	private Date statusUpdatedTime;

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

	public TrackingSite getTrackingSite() {
		return trackingSite;
	}

	public void setTrackingSite(TrackingSite trackingSite) {
		this.trackingSite = trackingSite;
	}

	public TrackingStatus getStatus() {
		return status;
	}

	public void setStatus(TrackingStatus status) {
		this.status = status;
	}

	public Date getStatusUpdatedTime() {
		return statusUpdatedTime;
	}

	public void setStatusUpdatedTime(Date statusUpdatedTime) {
		this.statusUpdatedTime = statusUpdatedTime;
	}
}
