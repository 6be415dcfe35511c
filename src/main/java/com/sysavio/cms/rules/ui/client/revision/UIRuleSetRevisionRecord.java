/*
 * Holds one row of a rule set's revision history: rule set id, revision number, username, creation
 * date text, description and a latest-revision flag. It acts as a table Record whose key combines
 * id and revision. It implements IsSerializable so GWT RPC can transfer it, and GWT serialization
 * relies on the no-argument constructor.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UIRuleSetRevisionRecord implements Record<String>, IsSerializable {
	
	private int ruleSetId;
	
	private int revision;
	
	private String username;
	
	private String createDate;
	
	private String description;
	
	/**
	 * Defaults to false, and neither the constructor nor the builder sets it. Callers must mark
	 * the latest row through setLatestRevision.
	 */
	private boolean isLatestRevision = false;
	
	public UIRuleSetRevisionRecord() {
	}
	
	public UIRuleSetRevisionRecord(final int ruleSetId, final int revision, final String username,
			final String createDate, final String description) {
		this.ruleSetId = ruleSetId;
		this.revision = revision;
		this.username = username;
		this.createDate = createDate;
		this.description = description;
	}
	
	public int getRuleSetId() {
		return ruleSetId;
	}

	public void setRuleSetId(int ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean isLatestRevision() {
		return isLatestRevision;
	}

	public void setLatestRevision(boolean isLatestRevision) {
		this.isLatestRevision = isLatestRevision;
	}

	/**
	 * Collects the five constructor values fluently. Unset ints stay 0 and unset strings stay
	 * null. It never sets the latest-revision flag, so built records start with it false.
	 */
	public static class UIRuleSetRevisionRecordBuilder {

		private int ruleSetId;

		private int revision;

		private String username;

		private String createDate;

		private String description;

		public UIRuleSetRevisionRecordBuilder ruleSetId(final int ruleSetId) {
			this.ruleSetId = ruleSetId;
			return this;
		}

		public UIRuleSetRevisionRecordBuilder revision(final int revision) {
			this.revision = revision;
			return this;
		}

		public UIRuleSetRevisionRecordBuilder username(final String username) {
			this.username = username;
			return this;
		}

		public UIRuleSetRevisionRecordBuilder createDate(final String createDate) {
			this.createDate = createDate;
			return this;
		}

		public UIRuleSetRevisionRecordBuilder description(final String description) {
			this.description = description;
			return this;
		}

		public UIRuleSetRevisionRecord build() {
			return new UIRuleSetRevisionRecord(ruleSetId, revision, username, createDate, description);
		}
	}

	@Override
	public String getKey() {
		// Joins id and revision with a hyphen. For example, rule set 42 at revision 3 gives
		// "42-3", so different revisions of the same rule set get different keys.
		return new StringBuilder(String.valueOf(ruleSetId)).append("-").append(revision).toString();
	}
}
