/*
 * Requests a work order for a title list. It builds the same create control message as the title
 * sender, with the template name as a command parameter, but puts the id in the payload under
 * titleListId and records no progress status. The message is converted to WPCL and sent through a
 * newly created routing service, and any exception is rethrown wrapped in a RuntimeException.
 */
package com.sysavio.cms.contentmgmt.ejb.titlelist;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

@Stateless
public class TitleListWorkOrderRequestSender implements IWorkOrderRequestSender {

	private String TITLELISTID = "titleListId";

	private String TEMPLATE_NAME = "_template";

	private String MESSAGE_UID = "CM0104";

	private String COMMAND_NAME = "create";

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("WorkOrderManagement_Create")
	public void sendWorkOrderCreateMessage(final long titleId, final String templateName) {
		try {
			// The titleId argument is sent as the title list id, e.g. 42 travels as the payload
			// string 42 under titleListId.
			sendMessage(titleId, templateName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void sendMessage(final long id, final String templateName) throws Exception {
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(MESSAGE_UID);
		WPCLCommand command = new WPCLCommand(COMMAND_NAME);

		// add template param
		command.addParameter(TEMPLATE_NAME, templateName);
		message.setCommand(command);

		// add titleListId param
		message.getPayload().putValue(TITLELISTID, String.valueOf(id));

		// create WP message via routing service.
		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
		router.send(new WPCLConverter().convert(message));

	}

}
