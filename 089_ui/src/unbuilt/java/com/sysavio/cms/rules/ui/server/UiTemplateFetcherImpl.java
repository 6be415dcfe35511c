/*
 * Lists workflow templates for the rules client. It looks up the title template provider in the
 * default service registry and wraps each template's name in a UiWorkflowTemplate, keeping the
 * provider's order. The service is exposed at a fixed relative path.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcher;
import com.sysavio.cms.rules.ui.client.contentprocessing.UiWorkflowTemplate;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class UiTemplateFetcherImpl implements NeptuneRemoteService, UiRulesTemplateFetcher {

    public List<UiWorkflowTemplate> getTemplates() {
        List<UiWorkflowTemplate> result = new ArrayList<UiWorkflowTemplate>();
        
        ITitleTemplateProvider service =
            (ITitleTemplateProvider) ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
     
        // Only template names are carried over, and the lookup result is used without a null
        // check, so the provider must be registered.
        for (WorkflowTemplate template : service.getTemplates())
            result.add(new UiWorkflowTemplate(template.getName()));
        
        return result;
    }

    public String getRelativePath() {
        return "service/rules/uiRulesTemplateFetcher";
    }

    public Class<?> getServiceImplementation() {
        return UiTemplateFetcherImpl.class;
    }

}
