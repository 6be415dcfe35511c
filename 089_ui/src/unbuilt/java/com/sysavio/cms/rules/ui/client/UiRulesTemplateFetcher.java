package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.contentprocessing.UiWorkflowTemplate;

import java.util.List;

/**
 * Path is relative to the GWT module base URL and must match the servlet mapping on the server.
 */
@RemoteServiceRelativePath("service/rules/uiRulesTemplateFetcher")
public interface UiRulesTemplateFetcher extends RemoteService{
	
	/*
	 * Returns a list of UiWorkflowTemplates supported by the WorkflowHandler;
	 * if there are no workflow handlers available, this will return an empty
	 * list.  Retrieval of the templates should be fairly inexpensive, and
	 * these are meant to be rough definitions that will be presented to the
	 * user so that they can select a returned workflow.
	 */
	public List<UiWorkflowTemplate> getTemplates();
}
