/*
 * Starts a work-order creation for a title from a named template by sending a control message
 * through the workflow routing service. It then records a progress status for that title under the
 * current user's name. The public method requires the WorkOrderManagement_Create role. The send
 * happens first, so a failed send leaves no progress entry.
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
 * 
 * The implementation of the IWorkOrderRequestSender
 * 
 */
@Stateless
public class WorkOrderRequestSender implements IWorkOrderRequestSender {

	/**
	 * Resolved through InjectionUtil by lookup name when the bean instance is created, and used
	 * only to supply the user name for the progress record.
	 */
	private IAuthorizationService authorizationService = 
			(IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

	private static String PROGRESS_NAME = " - WORK ORDER SCHEDULED";
	private static String PROGRESS_VALUE = "";
	private static String SOURCE_COMPONENT_NAME = "Content Management";
	private static String SOURCE_ENTITY_NAME = "";

	@RolesAllowed("WorkOrderManagement_Create")
	public void sendWorkOrderCreateMessage(long titleId, String templateName) {

		try {
			sendMessage(titleId,templateName);
			// The status name joins the template name and PROGRESS_NAME, so the template "Promo"
			// yields "Promo - WORK ORDER SCHEDULED".
			ProgressManager.newInstance().updateStatus(titleId, null, templateName + PROGRESS_NAME, PROGRESS_VALUE, true, 
					SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME, authorizationService.getUserName());
		} catch (Exception e) {
			// Checked failures from either the send or the status update reach the caller as an
			// unchecked RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

	private void sendMessage(long titleId, String templateName) throws Exception {
		// The template goes in as the _template parameter of a create command, and the title id
		// travels as a string in the payload. Each call creates a new routing service to send the
		// converted message.
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage("CM0104");
		WPCLCommand command = new WPCLCommand("create");
		command.addParameter("_template", templateName);

		message.setCommand(command);
		message.getPayload().putValue("titleId",String.valueOf(titleId));

		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
		router.send(new WPCLConverter().convert(message));
	}
}
