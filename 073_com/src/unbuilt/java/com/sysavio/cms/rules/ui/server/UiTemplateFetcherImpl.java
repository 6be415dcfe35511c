/*
 * Lists the names of content processing workflow templates for a user who may view rules. The
 * constructor injects the authorization service, and getTemplates checks the view permission
 * before doing anything else. It then queries the registry's template provider for two Category
 * annotation values, merging the names and skipping duplicates from the second query.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcher;
import com.sysavio.cms.rules.ui.client.contentprocessing.UiWorkflowTemplate;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UiTemplateFetcherImpl implements NeptuneRemoteService, UiRulesTemplateFetcher {
	private static final String NO_PERMISSION = "You are not authorized to view this data.";
	private IAuthorizationService authorizationService;

	public UiTemplateFetcherImpl() {
		// Looked up once per instance, by name, through InjectionUtil.
		authorizationService = (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	}

	@Override
	public List<UiWorkflowTemplate> getTemplates() throws NeptuneException{
		// Checked before any template lookup, so an unauthorized caller gets a NeptuneException
		// with NO_PERMISSION and no data.
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(NO_PERMISSION);
		}
		List<UiWorkflowTemplate> result = new ArrayList<UiWorkflowTemplate>();
		ITitleTemplateProvider service = (ITitleTemplateProvider)
				ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);

		// Names from the ContentProcessing category come first and are added without a duplicate
		// check.
		Collection<WorkflowTemplate> templates = service.getTemplatesWithAnnotation("Category", "ContentProcessing");
		for(WorkflowTemplate template : templates) {
			result.add(new UiWorkflowTemplate(template.getName()));
		}
		templates = service.getTemplatesWithAnnotation("Category", "LocalContentProcessing");
		for(WorkflowTemplate template : templates) {
			UiWorkflowTemplate uiTemplate = new UiWorkflowTemplate(template.getName());
			// The duplicate test relies on UiWorkflowTemplate's equals, so a template in both
			// categories appears once, at its first position.
			if(!result.contains(uiTemplate)) {
				result.add(uiTemplate);
			}
		}
		return result;
	}

	@Override
	public String getRelativePath() {
		// Relative path under which this remote service is exposed.
		return "service/rules/uiRulesTemplateFetcher";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return UiTemplateFetcherImpl.class;
	}
}
