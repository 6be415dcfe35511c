/*
 * Maps each row of the cms_user_session table to one object through JPA annotations, with plain
 * getters and setters and no logic of its own.
 */
package com.sysavio.cms.portal.reports.server.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A console session handed to the report server: the report link carries its session id and
 * record id, by which the report server finds the signed-in user.
 */
@Entity
@Table(name = "cms_user_session")
public class CMSUserSession {

	/**
	 * The database assigns the id on insert (IDENTITY), which is why there is no setter; it stays
	 * null on a new object until the row is written.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "cms_session_id")
	private String cmsSessionId;

	@Column(name = "user_name")
	private String userName;

	/**
	 * TIMESTAMP keeps the time of day as well as the date. Nothing here fills either date, so
	 * callers must set them before saving.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creation_date")
	private Date creationDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "update_date")
	private Date updateDate;

	public Long getId() {
		return id;
	}

	public String getCmsSessionId() {
		return cmsSessionId;
	}

	public void setCmsSessionId(String cmsSessionId) {
		this.cmsSessionId = cmsSessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
