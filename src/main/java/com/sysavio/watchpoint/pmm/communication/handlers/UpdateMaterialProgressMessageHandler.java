/*
 * Records a progress status for a title from a workflow message and acknowledges it. The titleId,
 * status and success fields must be present, and titleId must be at least 1. The optional
 * scheduleId and value are passed with the three source fields in a single updateStatus call on a
 * fresh ProgressManager. The reply is an ack that reuses the request's UID and key.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handler for workflow request to update the progress status of a title.
 *
 * Parameters:
 *
 * status - String. The status to set.
 * titleId - long
 * scheduleId - Long, optional.
 * value - String, optional. The value of the status.
 *
 * success - boolean
 */

public class UpdateMaterialProgressMessageHandler implements MessageHandler
{

    private static final String TITLE_ID = "titleId";

    private static final String SCHEDULE_ID = "scheduleId";

    private static final String STATUS = "status";

    private static final String VALUE = "value";

    private static final String SUCCESS = "success";

    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";

    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";

    private static final String SOURCEID= "sourceId";

    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message)
    {
        Util.validateRequired(message, TITLE_ID, STATUS, SUCCESS);

        long titleId = Util.getLongValue(message, TITLE_ID);
        // A titleId of 0 or below throws IllegalArgumentException, so the progress manager is
        // never called.
        if (titleId < 1)
        {
            throw new IllegalArgumentException("titleId has to be greater than zero");
        }
        Long scheduleId = Util.convertZeroOrLessToNull(Util.getLongValue(message, SCHEDULE_ID));
        String status = Util.getStringValueTrimmed(message, STATUS);
        String value = Util.getStringValueTrimmed(message, VALUE);
        // success is required by the check above, so it is always read from the message.
        boolean success = Util.getBooleanValue(message, SUCCESS);
        String componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
        String sourceEntityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
        // The message's sourceId travels on as the source metadata id argument of updateStatus.
        String sourceMetadataId = Util.getStringValueTrimmed(message, SOURCEID);

        // A new ProgressManager is made for each message, so this handler keeps no state between
        // calls.
        ProgressManager pm = ProgressManager.newInstance();

        pm.updateStatus(titleId, scheduleId, status, value, success, componentName, sourceEntityName, sourceMetadataId);

        // The ack holds no values beyond the echoed UID and key.
        return new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
    }
}
