/*
 * Asks the workflow engine to create a work order for a title from a named template, then records
 * a progress status for that title. The request is a control message carrying a create command
 * with the template name, plus the title id in its payload. It is converted to WPCL and sent
 * through a newly created routing service. The progress update runs only if the send returns
 * without an exception, and any failure in either step reaches the caller as a RuntimeException.
 */
package com.sysavio.cms.contentmgmt.ejb.asset;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

/**
 * WorkOrderRequestSender sends the required message to the workflow engine
 * requesting new workorder creation of the specified type
 * 
 * 
 */
@Stateless
public class WorkOrderRequestSender implements IWorkOrderRequestSender {

	/**
	 * Resolved when the instance is constructed, through InjectionUtil; it supplies the user name
	 * recorded with the progress status.
	 */
	private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local",
																																					IAuthorizationService.class);

	private static String PROGRESS_NAME = " - WORK ORDER SCHEDULED";
	private static String PROGRESS_VALUE = "";
	private static String SOURCE_COMPONENT_NAME = "Content Management";
	private static String SOURCE_ENTITY_NAME = "";

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("WorkOrderManagement_Create")
	public void sendWorkOrderCreateMessage(long titleId, String templateName) {
		try {
			sendMessage(titleId, templateName);
			// The status label is the template name plus PROGRESS_NAME, e.g. template Encode gives
			// Encode - WORK ORDER SCHEDULED.
			ProgressManager.newInstance().updateStatus(titleId, null, templateName + PROGRESS_NAME, PROGRESS_VALUE, true, SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME,
					authorizationService.getUserName());

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	private void sendMessage(long titleId, String templateName) throws Exception {
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage("CM0104");
		WPCLCommand command = new WPCLCommand("create");

		// add template param
		command.addParameter("_template", templateName);
		message.setCommand(command);

		// add TitleId param
		message.getPayload().putValue("titleId", String.valueOf(titleId));

		// create WP message via routing service.
		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
		router.send(new WPCLConverter().convert(message));

	}

}
