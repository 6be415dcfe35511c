/*
 * Defines the GWT RPC contract for rule set revisions: listing the revision records of a rule set,
 * loading the rule set as it stood at one revision, and comparing two revisions. Each call may
 * fail with a NeptuneException.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.UIRuleSetRevisionRecord;
import com.sysavio.cms.rules.ui.client.revision.compare.CompareResult;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The path is resolved against the GWT module's base URL to reach the servlet.
 */
@RemoteServiceRelativePath("service/rules/uiRuleSetRevisionService")
public interface UiRuleSetRevisionService extends RemoteService
{
	List<UIRuleSetRevisionRecord> fetchRuleSetRevisions(int rulesetId) throws NeptuneException;
	/**
	 * RulesTab calls this with the id and the revision parsed from the anchor, and passes the
	 * result through the same callback used for the current version.
	 */
	UIRuleSet getRuleSetByRevision(int rulesetId, int revision) throws NeptuneException;
	
	/**
	 * compare two rules by given revisions
	 */
	CompareResult compareTwoRevisions(int ruleSetId, int oldRevision, int newRevision) throws NeptuneException;
}
