/*
 * Builds a workflow control message that asks for a work order to be created from a named template
 * for one title, sends it over a SOAP router, then records a progress status for that title under
 * the current user's name. The status is written only after sending returns without an exception,
 * and any failure is rethrown unchecked.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import javax.ejb.EJB;
import javax.ejb.Stateless;

@Stateless
public class WorkOrderRequestSender implements IWorkOrderRequestSender {
    @EJB
    private IAuthorizationService authorizationService;

    private static String PROGRESS_NAME = " - WORK ORDER SCHEDULED";
    private static String PROGRESS_VALUE = "";
    private static String SOURCE_COMPONENT_NAME = "Content Management";
    private static String SOURCE_ENTITY_NAME = "";

    public void sendWorkOrderCreateMessage(long titleId, String woTemplate) {
        try {
            sendMessage(titleId, woTemplate);

            // The status name appends the suffix to the template, so template "QC" gives "QC -
            // WORK ORDER SCHEDULED".
            ProgressManager.newInstance().updateStatus(titleId, null, woTemplate + PROGRESS_NAME, PROGRESS_VALUE, true,
                    SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME, authorizationService.getUserName());
        } catch (Exception e) {
            // Wraps checked failures from sending or status updates so the interface method
            // declares no exceptions.
            throw new RuntimeException(e);
        }

    }

    private void sendMessage(long titleId, String woTemplate) throws Exception {
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage("CM0104");
        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template",woTemplate);
        message.setCommand(command);
        // The payload carries the title id as a decimal string, so 42 becomes "42".
        message.getPayload().putValue("titleId", String.valueOf(titleId));
        
        // send message
        IRoutingService router = new SoapRouter();
        // The message is converted to its WPCL form before routing.
        router.send(new WPCLConverter().convert(message));
    }
}
