/*
 * Stateless EJB that asks the workflow system to create a work order and then records a progress
 * entry for the title. sendPitchWorkOrderCreateMessage first builds the control message and routes
 * it. Only after sending returns does it update progress, using the current user's name from the
 * injected authorization service. A failure in either step is wrapped in a RuntimeException, so
 * when sending fails the progress update never runs.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.service.pitch.IPitchScheduleRequestSender;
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
public class PitchScheduleRequestSender implements IPitchScheduleRequestSender {

    /**
     * Injected by the container; it supplies the user name stored with the progress update.
     */
    @EJB
    private IAuthorizationService authorizationService;

    /**
     * Appended to the template name to form the progress status label, so template name "X" gives
     * "X - WORK ORDER SCHEDULED".
     */
    private static String	PROGRESS_NAME = " - WORK ORDER SCHEDULED";
    private static String	PROGRESS_VALUE = "";
    private static String	SOURCE_COMPONENT_NAME = "Content Management";
    private static String	SOURCE_ENTITY_NAME = "";


    @Override
    public void sendPitchWorkOrderCreateMessage(long titleId, String trackingSiteExternalId, String queueName, String queuePos, String templateName) {

        try {
            sendMessage(String.valueOf(titleId), trackingSiteExternalId, queueName, queuePos, templateName);

            // update pmm
            ProgressManager.newInstance().updateStatus(titleId, null, templateName + PROGRESS_NAME, PROGRESS_VALUE, true,
                                                                                                                        SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME, authorizationService.getUserName() );
        } catch (Exception e) {
            // Wraps every failure, checked or not, as unchecked, so the method needs no throws
            // clause. Under EJB rules the container treats it as a system exception.
            throw new RuntimeException(e);
        }
    }




    /**
     * Builds a control message carrying a "create" command with a fixed _template parameter, puts
     * the identifiers into its payload, converts it to WPCL form and routes it. titleId arrives
     * already turned into a String.
     */
    private void sendMessage(String titleId, String trackingSiteExternalId, String queueName, String queuePos, String templateName) throws Exception {

        WorkflowMessage message = WorkflowMessageFactory.createControlMessage("CM0104");

        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", "Pitch to Single Receiver");
        message.setCommand(command);

        // The payload key for queuePos is "queuePosition", so anything reading the message must
        // use that name.
        message.getPayload().putValue("titleId", titleId);
        message.getPayload().putValue("trackingSiteExternalId", trackingSiteExternalId);
        message.getPayload().putValue("queueName", queueName);
        message.getPayload().putValue("queuePosition", queuePos);

        // A new router is created for each message; nothing is reused between sends.
        IRoutingService router = new SoapRouter();
        router.send(new WPCLConverter().convert(message));

    }

}
