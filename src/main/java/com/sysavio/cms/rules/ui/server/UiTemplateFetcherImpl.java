package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcher;
import com.sysavio.cms.rules.ui.client.contentprocessing.UiWorkflowTemplate;
import com.sysavio.cms.rules.ui.server.util.LocalizedUtil;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * GWT interface used to load the configured workflow templates.
 */
public class UiTemplateFetcherImpl implements NeptuneRemoteService, UiRulesTemplateFetcher {
    /**
     * Resolved once when the instance is created, through the field initializer.
     */
    private IAuthorizationService authorizationService = InjectionUtil.injectInstance(
            "cms/AuthorizationService/local", IAuthorizationService.class);
    
    /**
     * Assemble the list of workflow templates utilizing the title template store.
     * @return A List of entries containing workflow template configuration data.
     */
    @Override
    public List<UiWorkflowTemplate> getTemplates() throws NeptuneException {
    	if(!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(LocalizedUtil.noRuleViewPermissionMessage());
		}

        List<UiWorkflowTemplate> result = new ArrayList<>();
        
        // The provider is looked up from the default registry on every call, not cached.
        ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);

        //The first list takes priority; entries of the second list are only added when no equal entry exists yet
        for (String templateName : service.getTemplateNamesByCategory("ContentProcessing")) {
 			// Names from ContentProcessing are added as they come, so duplicates within this first
 			// list are kept.
 			result.add(new UiWorkflowTemplate(templateName));
 		}
        for (String templateName : service.getTemplateNamesByCategory("LocalContentProcessing")) {
        	UiWorkflowTemplate uiTemplate = new UiWorkflowTemplate(templateName);
        	
        	//Only insert entries not yet encountered
        	if(!result.contains(uiTemplate)) {
        		result.add(uiTemplate);
        	}
 		}
        
        return result;
    }

	public String getRelativePath() {
		return "service/rules/uiRulesTemplateFetcher";
	}

	public Class<?> getServiceImplementation() {
		// Returns the class literal, not getClass(), so a subclass would still report this class.
		return UiTemplateFetcherImpl.class;
	}
}
