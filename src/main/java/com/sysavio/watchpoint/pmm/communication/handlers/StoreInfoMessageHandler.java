/*
 * Stores one named title property from a workflow message and acknowledges it. The name and
 * titleId must be present, and titleId must be at least 1. The name, value, scheduleId and
 * contextId are then copied into a new TitleProperty, which is handed to the TitlePropertyManager
 * singleton's store method.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handler for workflow request to store info.
 *
 * Parameters:
 *
 * name - String. Name of the info.
 * titleId - long
 * scheduleId - Long, optional.
 * contextId - Long, optional. The context id to use.
 * value - String, optional. The value to store.
 *
 */

public class StoreInfoMessageHandler implements MessageHandler
{
    private static final String NAME = "name";

    private static final String TITLE_ID = "titleId";

    private static final String SCHEDULE_ID = "scheduleId";

    private static final String CONTEXT_ID = "contextId";

    private static final String VALUE = "value";


    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message)
    {
        Util.validateRequired(message, NAME, TITLE_ID);
        String name = Util.getStringValueTrimmed(message, NAME);

        long titleId = Util.getLongValue(message, TITLE_ID);
        // A titleId of 0 or below throws IllegalArgumentException before any property is built or
        // stored.
        if (titleId < 1)
        {
            throw new IllegalArgumentException("titleId has to be greater than zero");
        }
        String value = Util.getStringValueTrimmed(message, VALUE);
        // The message's scheduleId fills the property's asset list id.
        Long assetListId = Util.convertZeroOrLessToNull(Util.getLongValue(message, SCHEDULE_ID));
        Long contextId = Util.convertZeroOrLessToNull(Util.getLongValue(message, CONTEXT_ID));

        TitleProperty tp = new TitleProperty();
        tp.setName(name);
        tp.setValue(value);
        tp.setTitleId(titleId);
        tp.setAssetListId(assetListId);
        tp.setContextId(contextId);

        TitlePropertyManager.getInstance().store(tp);

        // The ack echoes the request's UID and key and carries no result values.
        return new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
    }
}
