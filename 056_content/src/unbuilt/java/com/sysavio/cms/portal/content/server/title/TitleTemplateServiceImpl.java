/*
 * Lists the names of workflow templates and queues work-order creation requests for titles.
 * getTemplates looks up the ITitleTemplateProvider from the default ServiceRegistry on each call
 * and returns only the template names. sendWorkOrderCreateMessage uses the request sender injected
 * at construction and sends one message per title id. It reports each outcome in a
 * WorkOrderCreateResponse instead of throwing.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleTemplateService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of the {@link ITitleTemplateService} interface.
 */
public class TitleTemplateServiceImpl implements NeptuneRemoteService, ITitleTemplateService {

    /**
     * The logger is used only to record title ids whose work order could not be queued.
     */
    private Logger logger = Logger.getLogger(TitleTemplateServiceImpl.class);
    private IWorkOrderRequestSender requestSender;
    
    
    public TitleTemplateServiceImpl() {
        requestSender = (IWorkOrderRequestSender)InjectionUtil.injectInstance
                ("cms/WorkOrderRequestSender/local", IWorkOrderRequestSender.class);
    }
    
    @Override
    public List<String> getTemplates() throws NeptuneException {
        List<String> templates = new ArrayList<String>();
        try {
            // Any exception from the registry lookup, the provider or the name loop is rethrown as
            // a NeptuneException that carries just the message.
            ITitleTemplateProvider service = (ITitleTemplateProvider)ServiceRegistry.
                              getDefault().lookup(ITitleTemplateProvider.class);
            Collection<WorkflowTemplate> workflowTemplates = service.getTemplates();
            
            for (WorkflowTemplate template : workflowTemplates) {
                // Names are added in the order the provider's collection returns them.
                templates.add(template.getName());
            }
            
            return templates;
        } catch (Exception e) {            
            throw new NeptuneException(e.getMessage());
        }
    }

    
    /**
     * @see ITitleTemplateService#sendWorkOrderCreateMessage(java.util.List, java.lang.String)
     */
    @Override
    public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> titleIds,
                           String templateName) throws NeptuneException {
        WorkOrderCreateResponse response = new WorkOrderCreateResponse();
        // Each id is tried on its own, so ids 1, 2 and 3 with only 2 failing give queued ids 1 and
        // 3, with 2 mapped to its error message. A null element fails when it is unboxed, outside
        // the try, and that aborts the whole call.
        for (long id : titleIds) {
            try {
                requestSender.sendWorkOrderCreateMessage(id, templateName);
                response.getQueuedWorkOrders().add(id);
            } catch(Exception e) {
                // collect failures per title id instead of aborting
                logger.error("Failed to queue work order for title: " + id, e);
                // The failed entry holds the localized message, while the full stack trace goes
                // only to the log.
                response.getFailedIds().put(id, e.getLocalizedMessage());
            }
        }
        return response;
    }
    
    
    
    /**
     * @see NeptuneRemoteService#getRelativePath()
     */
    @Override
    public String getRelativePath() {
        return "service/content/titleTemplateProvider";
    }

    /**
     * @see NeptuneRemoteService#getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
 
}
