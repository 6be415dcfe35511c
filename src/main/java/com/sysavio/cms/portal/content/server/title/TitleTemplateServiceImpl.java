/*
 * Serves work-order creation for titles. getTemplates asks the registry's template provider for
 * the templates annotated Category=ContentProcessing and returns their names.
 * sendWorkOrderCreateMessage then sends one create request per title through the injected sender
 * and reports which titles were queued and which failed. Both methods check the
 * WorkOrderManagement_Create permission first.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleTemplateService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Server implementation of {@link ITitleTemplateService} 
 *
 */
public class TitleTemplateServiceImpl implements NeptuneRemoteService, ITitleTemplateService
{
	private Logger logger = Logger.getLogger(TitleTemplateServiceImpl.class);	
	private IWorkOrderRequestSender requestSender;
	
    public TitleTemplateServiceImpl()
	{
    	// The sender is resolved once, so every request from this instance goes through the same
    	// one.
    	requestSender = InjectionUtil.injectInstance("cms/WorkOrderRequestSender/local", IWorkOrderRequestSender.class);
	}
	
    /**
     * {@inheritDoc}
     */
	public List<String> getTemplates() throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"});
		List<String> templates = new ArrayList<String>();
		try
		{
			// The provider is looked up anew from the default registry on each call.
			ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
			Collection<WorkflowTemplate> workflowTemplates = service.getTemplatesWithAnnotation("Category", "ContentProcessing");
			for (WorkflowTemplate template : workflowTemplates) {
				templates.add(template.getName());
			}
			return templates;
		}
		catch (Exception e)
		{
			// Any failure, including a failed lookup, becomes a NeptuneException that carries only
			// the message; the cause is not attached.
			throw new NeptuneException(e.getMessage());
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public String getRelativePath()
	{
		return "service/content/titleTemplateProvider";
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceImplementation()
	{
		return this.getClass();
	}


	/**
	 * {@inheritDoc}
	 */
	public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> titleIds, String templateName) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"});
		WorkOrderCreateResponse response = new WorkOrderCreateResponse();
		
		// Each element is unboxed to long in the loop header, before the try. A failure while
		// sending is recorded with its message and the loop goes on, so ids [5, 6] with 6 failing
		// give queued [5] and failedIds {6=message}.
		for (long id : titleIds)
		{
			try
			{
				requestSender.sendWorkOrderCreateMessage(id, templateName);
				response.getQueuedWorkOrders().add(id);
			}
			catch (Exception e)
			{
				logger.error("Failed to queue work order for title: " + id, e);
				response.getFailedIds().put(id, e.getLocalizedMessage());
			}
		}
		
		return response;
	}
}
