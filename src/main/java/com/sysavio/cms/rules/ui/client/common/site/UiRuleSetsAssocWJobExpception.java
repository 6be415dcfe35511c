package com.sysavio.cms.rules.ui.client.common.site;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule set cannot leave a site because scheduled jobs of the site use it: for each site, the
 * names of those jobs.
 */
public class UiRuleSetsAssocWJobExpception extends NeptuneException {

	private static final long serialVersionUID = 1L;

	private List<UiRuleSetJobsAssoc> issues = new ArrayList<UiRuleSetJobsAssoc>();

	public UiRuleSetsAssocWJobExpception() {
	}

	public UiRuleSetsAssocWJobExpception(List<UiRuleSetJobsAssoc> issues) {
		this.issues = issues;
	}

	public List<UiRuleSetJobsAssoc> getIssues() {
		return issues;
	}

	public void setIssues(List<UiRuleSetJobsAssoc> issues) {
		this.issues = issues;
	}

	/**
	 * A site and the names of its jobs (comma separated).
	 */
	public static class UiRuleSetJobsAssoc implements IsSerializable {
		private String siteName;
		private String jobNames;

		public UiRuleSetJobsAssoc() {
		}

		public UiRuleSetJobsAssoc(String siteName, String jobNames) {
			this.siteName = siteName;
			this.jobNames = jobNames;
		}

		public String getSiteName() {
			return siteName;
		}

		public String getJobNames() {
			return jobNames;
		}
	}
}
