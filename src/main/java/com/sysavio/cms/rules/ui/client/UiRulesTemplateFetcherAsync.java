/*
 * Callback form of UiRulesTemplateFetcher; the template list is delivered later to the supplied
 * AsyncCallback.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.contentprocessing.UiWorkflowTemplate;

import java.util.List;

public interface UiRulesTemplateFetcherAsync {
    void getTemplates(AsyncCallback<List<UiWorkflowTemplate>> callback);
}
