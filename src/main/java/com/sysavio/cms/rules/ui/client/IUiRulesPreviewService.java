/*
 * Synchronous GWT RPC contract that previews a rule set against a RulePreviewRequest and returns a
 * RulePreviewResponse; clients reach it through IUiRulesPreviewServiceAsync.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewResponse;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/rules/IUiRulesPreviewService")
public interface IUiRulesPreviewService extends RemoteService {
    RulePreviewResponse previewRule(RulePreviewRequest request, UIRuleSet ruleSet) throws NeptuneException;
    /**
     * The boolean sits between request and rule set, and the async twin must keep that position
     * since RPC matches by parameter order.
     */
    RulePreviewResponse previewRuleSpec(RulePreviewRequest request, boolean filterTitle, UIRuleSet ruleSet) throws NeptuneException;
}
