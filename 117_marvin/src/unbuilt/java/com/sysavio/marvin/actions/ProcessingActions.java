/*
 * Builds a workflow control message that starts a work order from a named template for a title,
 * turns it into XML text and sends it through a routing service. startWorkOrder puts together a
 * "create" command carrying the template name, plus a titleId payload entry. getMessage marshals
 * that message to a DOM document and writes it out as a string payload. The outcome is returned as
 * an ActionMessage, and cleanUpAction prints the messages list.
 */
package com.sysavio.marvin.actions;

import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * DSL actions related to creating a set of predefined Processing actions, such as
 * generating a WorkOrder
 *
 */
@ActionAnnotations(name="PROCESSING")
public class ProcessingActions extends Action {
	private static final String TEMPLATE_NAME_PARAM = "_template";
	private static final String COMMAND_NAME = "create";
	private static final String UID = "re0101";
	private static final Logger logger = Logger.getLogger(ProcessingActions.class);
	private List<ActionMessage> messages = new ArrayList<ActionMessage>();
	
	@ActionAnnotations.Action(name="startWorkOrderLabel", parms={"templateName", "title"})
	public ActionMessage startWorkOrder(String templateName, Title title) {
		// The control message is created with the fixed UID constant, and the command and payload
		// are then attached to it.
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(UID);
		WPCLCommand command = new WPCLCommand(COMMAND_NAME);
		command.addParameter(TEMPLATE_NAME_PARAM, templateName);
		message.setCommand(command);
		
		
		// The title id is stored as a string, so title and its id must be non-null, or the call
		// fails here before anything is sent.
		message.getPayload().putValue("titleId", title.getId().toString());
		
		// A new routing service is obtained on each call rather than kept in a field.
		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
		ActionMessage resultMessage = new ActionMessage();
		// Exceptions from marshaling, transforming or sending are caught, so a send failure comes
		// back as an ActionMessage with error text instead of propagating to the caller.
		try {
			router.send(getMessage(message));
			String stringMessage = "Kicked off " + templateName + " template for titleId " + title.getId() + ".";
			logger.info(stringMessage);
			resultMessage.setMessage(stringMessage);
		} catch (Exception e) {
			String stringMessage = "DUDE, there was an error when kicking off " + templateName + " from the actionator for titleId " + title.getId() + ".";
			logger.error(stringMessage, e);
			resultMessage.setMessage(stringMessage);
		}
		
		return resultMessage;
	}
	
	private IMessage getMessage(WorkflowMessage wpcl) throws Exception{
        Document document = Marshaller.newMarshaller().marshal(wpcl);

        // A Transformer made without a stylesheet copies the DOM unchanged into the writer as XML
        // text.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        // Only the document element is transformed, so the text holds the root element and its
        // content.
        transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(writer));
        
        final StringPayload payload = new StringPayload(writer.getBuffer().toString());
        return new MessageImpl(payload);  
	}
	
	public void printMessages() {
		for(ActionMessage message : messages)
			System.out.println(message.getMessage());
	}

	/**
	 * Clean-up prints the accumulated messages through printMessages.
	 */
	@Override
	public void cleanUpAction()
	{
		printMessages();
	}
}
