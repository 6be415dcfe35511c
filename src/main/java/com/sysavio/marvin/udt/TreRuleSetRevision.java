/*
 * Holds the summary values of one rule set revision. Getters read the values, and only the nested
 * builder fills them; its setters chain and write straight into the fields.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of tre_ruleset_revision without its details: rule set id, revision number, user, date
 * and description.
 */
public class TreRuleSetRevision implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ruleSetId;
	private int revision;
	private String username;
	private Date createDate;
	private String description;

	public int getRuleSetId() {
		return ruleSetId;
	}

	public int getRevision() {
		return revision;
	}

	public String getUsername() {
		return username;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getDescription() {
		return description;
	}

	public static class TreRuleSetRevisionBuilder {
		/**
		 * Every setter writes into this one instance and build returns it, so a builder yields a
		 * single object, and setter calls made after build also change that object.
		 */
		private final TreRuleSetRevision revision = new TreRuleSetRevision();

		public TreRuleSetRevisionBuilder ruleSetId(int ruleSetId) {
			revision.ruleSetId = ruleSetId;
			return this;
		}

		public TreRuleSetRevisionBuilder revision(int number) {
			revision.revision = number;
			return this;
		}

		public TreRuleSetRevisionBuilder username(String username) {
			revision.username = username;
			return this;
		}

		public TreRuleSetRevisionBuilder createDate(Date createDate) {
			revision.createDate = createDate;
			return this;
		}

		public TreRuleSetRevisionBuilder description(String description) {
			revision.description = description;
			return this;
		}

		/**
		 * Fields never set keep their defaults: 0 for the two numbers and null for the rest.
		 */
		public TreRuleSetRevision build() {
			return revision;
		}
	}
}
