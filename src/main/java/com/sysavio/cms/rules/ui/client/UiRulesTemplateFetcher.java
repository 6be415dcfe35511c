/*
 * GWT RPC contract returning the UiWorkflowTemplate list; the async twin getTemplates must keep
 * this name, and a NeptuneException from the server reaches its callback's onFailure.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.contentprocessing.UiWorkflowTemplate;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/rules/uiRulesTemplateFetcher")
public interface UiRulesTemplateFetcher extends RemoteService{
    public List<UiWorkflowTemplate> getTemplates() throws NeptuneException;
}
