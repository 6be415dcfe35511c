/*
 * Asynchronous counterpart of UiRuleSetRevisionService as GWT RPC requires: the same methods and
 * arguments with a trailing AsyncCallback. Each returns void and delivers its result or failure to
 * that callback later.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.UIRuleSetRevisionRecord;
import com.sysavio.cms.rules.ui.client.revision.compare.CompareResult;

import java.util.List;

public interface UiRuleSetRevisionServiceAsync
{
	void fetchRuleSetRevisions(int rulesetId, AsyncCallback<List<UIRuleSetRevisionRecord>> asyncCallback);
	void getRuleSetByRevision(int rulesetId, int revision, AsyncCallback<UIRuleSet> asyncCallback);
	void compareTwoRevisions(int ruleSetId, int oldRevision, int newRevision, AsyncCallback<CompareResult> asyncCallback);
}
