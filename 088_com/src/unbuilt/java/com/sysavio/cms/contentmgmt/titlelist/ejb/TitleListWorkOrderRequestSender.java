/*
 * Asks the workflow system to create a work order for one title list from a named template. The
 * public method builds a control message carrying the template name and the list id, converts it,
 * and sends it through a new SoapRouter.
 */
package com.sysavio.cms.contentmgmt.titlelist.ejb;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import javax.ejb.Stateless;

@Stateless
public class TitleListWorkOrderRequestSender implements IWorkOrderRequestSender
{

    private String TITLELISTID = "titleListId";
    private String TEMPLATE_NAME = "_template";
    private String MESSAGE_UID = "CM0104";
    private String COMMAND_NAME = "create";

    public void sendWorkOrderCreateMessage(long titleId, String templateName)
    {
        try
        {
            // Any checked exception from building, converting or sending is rethrown as a
            // RuntimeException. Callers never see a checked exception from this method.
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
        WPCLCommand command = new WPCLCommand(COMMAND_NAME);
        command.addParameter(TEMPLATE_NAME, templateName);
        message.setCommand(command);
        // The id travels in the payload as text. For example, 42 becomes "42".
        message.getPayload().putValue(TITLELISTID, String.valueOf(id));
        
        // A fresh router is created for each message, so no routing state is shared between calls.
        IRoutingService router = new SoapRouter();
        router.send(new WPCLConverter().convert(message));
    }
}
