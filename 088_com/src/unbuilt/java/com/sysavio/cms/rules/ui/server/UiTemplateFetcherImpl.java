/*
 * Returns the content-processing workflow templates for the rules UI, but only to callers holding
 * the RulesManagement_View permission. The template provider is looked up from the service
 * registry on every call. Names from the ContentProcessing category come first, followed by
 * LocalContentProcessing names not already in the list. The two remaining methods supply the path
 * and class under which this object is registered as a remote service.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcher;
import com.sysavio.cms.rules.ui.client.contentprocessing.UiWorkflowTemplate;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class UiTemplateFetcherImpl implements NeptuneRemoteService, UiRulesTemplateFetcher {

	/**
	 * Resolved once, when the instance is built, and then reused by every getTemplates call.
	 */
	private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	private static final String NO_PERMISSION = "You are not authorized to view this data.";

	@Override
	public List<UiWorkflowTemplate> getTemplates() throws NeptuneException {
		// The permission check runs before any lookup, so an unauthorized caller gets a
		// NeptuneException carrying NO_PERMISSION and no data.
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(NO_PERMISSION);
		}

		// There are two collections that contain the content processing templates: content processing and
		// local content processing.  We need to display both of them.
		List<UiWorkflowTemplate> result = new ArrayList<UiWorkflowTemplate>();
		ITitleTemplateProvider service = (ITitleTemplateProvider)ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
		for (String templateName : service.getTemplateNamesByCategory("ContentProcessing")) {
			result.add(new UiWorkflowTemplate(templateName));
		}
		for (String templateName : service.getTemplateNamesByCategory("LocalContentProcessing")) {
			UiWorkflowTemplate uiTemplate = new UiWorkflowTemplate(templateName);
			// contains uses UiWorkflowTemplate.equals, so a local template is skipped only when
			// that equality matches one already added; any match keeps its earlier
			// ContentProcessing position.
			if (!result.contains(uiTemplate)) {
				result.add(uiTemplate);
			}
		}
		return result;
	}

	@Override
	public String getRelativePath() {
		// The fixed path under which this service is registered.
		return "service/rules/uiRulesTemplateFetcher";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return UiTemplateFetcherImpl.class;
	}
}
