/*
 * Builds a workflow control message asking for a create from the given template, with the title
 * list id in its payload, and sends it through a routing service after converting it with
 * WPCLConverter. The bean keeps no per-call state: each send builds its own message and obtains
 * its router anew.
 */
package com.sysavio.cms.contentmgmt.titlelist.ejb;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import javax.ejb.Stateless;

@Stateless
public class TitleListWorkOrderRequestSender implements IWorkOrderRequestSender
{
	/**
	 * Payload key for the id, which is sent as a decimal string, e.g. 42 becomes "42".
	 */
	private String TITLELISTID = "titleListId";
	private String TEMPLATE_NAME = "_template";
	private String MESSAGE_UID = "CM0104";
	private String COMMAND_NAME = "create";
	
	public void sendWorkOrderCreateMessage(long titleId, String templateName) 
	{
		// Any failure while building, converting or routing is rethrown unchecked, so callers need
		// not declare Exception.
		try {
			sendMessage(titleId, templateName);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	private void sendMessage(long id, String templateName) throws Exception
    {
    	WorkflowMessage message = WorkflowMessageFactory.createControlMessage(MESSAGE_UID);

    	//send a command message
    	WPCLCommand command = new WPCLCommand(COMMAND_NAME);
    	// The template name travels as a command parameter, separate from the id in the payload.
    	command.addParameter(TEMPLATE_NAME, templateName);

    	//set the command to be sent to properties
    	message.setCommand(command);

    	//add the title list id to the payload
    	message.getPayload().putValue(TITLELISTID, String.valueOf(id));

    	//gets the router
    	IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
    	
    	//sends message
    	router.send(new WPCLConverter().convert(message));
    }
}
