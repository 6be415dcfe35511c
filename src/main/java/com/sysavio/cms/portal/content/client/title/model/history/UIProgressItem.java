/*
 * Holds one progress record for a title revision as plain mutable properties that can travel
 * through GWT RPC, since the class implements IsSerializable and has the implicit no-argument
 * constructor. createCopy returns a separate instance in which the Date is cloned, while Long,
 * String and boolean values are carried over directly. The timestamp and its formatted text are
 * stored separately, so nothing keeps them in step; a caller that changes one must also set the
 * other.
 */
package com.sysavio.cms.portal.content.client.title.model.history;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

import java.util.Date;

/**
 * A UI class to encapsulate a single progress entry (name, value, outcome and
 * time) for a title revision.
 */
public class UIProgressItem implements IsSerializable, ICopyable {
	private Long id;
	private Long titleId;
	private Long assetListId;
	private String name;
	private String value;
	private boolean success;
	private Date timestamp;
	/**
	 * Text form of the timestamp, supplied by the caller; no code here derives it from timestamp,
	 * so the two can disagree after either setter runs.
	 */
	private String formattedTimestamp;
	private String titleRevision;
	private String sourceComponentName;
	private String sourceEntityName;
	private String sourceId;
	/**
	 * Defaults to false, so a new item is not marked as the latest revision until
	 * setLatestRevision(true) is called.
	 */
	private boolean latestRevision = false;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public Long getAssetListId() {
		return assetListId;
	}

	public void setAssetListId(Long assetListId) {
		this.assetListId = assetListId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Stores the caller's Date reference as is, so later changes to that Date object show through
	 * getTimestamp; createCopy is what detaches it.
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitleRevision() {
		return titleRevision;
	}

	public void setTitleRevision(String titleRevision) {
		this.titleRevision = titleRevision;
	}

	public String getSourceComponentName() {
		return sourceComponentName;
	}

	public void setSourceComponentName(String sourceComponentName) {
		this.sourceComponentName = sourceComponentName;
	}

	public String getSourceEntityName() {
		return sourceEntityName;
	}

	public void setSourceEntityName(String sourceEntityName) {
		this.sourceEntityName = sourceEntityName;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public boolean isLatestRevision() {
		return latestRevision;
	}

	public void setLatestRevision(boolean  value) {
		this.latestRevision = value;
	}

	/**
	 * Create a deep copy of this object
	 */
	public UIProgressItem createCopy() {
		UIProgressItem result = new UIProgressItem();
		result.id = this.id;
		result.titleId = this.titleId;
		result.assetListId = this.assetListId;
		result.name = this.name;
		result.value = this.value;
		result.success = this.success;
		// Copies the Date by its millisecond value, so calling setTime on the copy's timestamp
		// leaves this item unchanged; a null timestamp stays null instead of failing on getTime.
		result.timestamp = this.timestamp == null ? null : new Date(this.timestamp.getTime());
		result.formattedTimestamp = this.formattedTimestamp;
		result.titleRevision = this.titleRevision;
		result.sourceComponentName = this.sourceComponentName;
		result.sourceEntityName = this.sourceEntityName;
		result.sourceId = this.sourceId;
		result.latestRevision = this.latestRevision;
		return result;
	}

	public String getFormattedTimestamp() {
		return formattedTimestamp;
	}

	public void setFormattedTimestamp(String formattedTimestamp) {
		this.formattedTimestamp = formattedTimestamp;
	}

}
