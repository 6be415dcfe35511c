/*
 * Callback form of IUiRulesPreviewService; each preview result, or a NeptuneException thrown by
 * the server, is delivered later to the supplied AsyncCallback.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewResponse;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

public interface IUiRulesPreviewServiceAsync {
    void previewRule(RulePreviewRequest request, UIRuleSet ruleSet, AsyncCallback<RulePreviewResponse> callback);
    void previewRuleSpec(RulePreviewRequest request, boolean filterTitles, UIRuleSet ruleSet, AsyncCallback<RulePreviewResponse> callback);
}
