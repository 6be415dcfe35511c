/*
 * The constructor builds the whole text once from a WorkOrderCreateResponse, and getMessage
 * returns that stored string. Both pitch actions and RunTemplate use it for their results.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

import java.util.Map;

/**
 * Result of a work-order action on search results: the success text followed by the queued title
 * ids, then on a new line the failure text with one "id[reason]" per failed title.
 */
class WorkOrderResultMessage implements IOperationResult
{
    private static final String NEWLINE_CHAR = "\n";

    private final String message;

    WorkOrderResultMessage(WorkOrderCreateResponse response, String successText, String failureText)
    {
        StringBuilder sb = new StringBuilder();
        // Ids follow the success text directly, with no separator. For queued [7, 9] the text is
        // successText + "7, 9".
        if (response.getQueuedWorkOrders().size() > 0)
        {
            sb.append(successText);
            StringBuilder ids = new StringBuilder();
            for (Long id : response.getQueuedWorkOrders())
            {
                // The comma goes before every id except the first, so there is no trailing
                // separator.
                if (ids.length() > 0)
                {
                    ids.append(", ");
                }
                ids.append(id);
            }
            sb.append(ids);
        }
        // With no queued ids the text starts with this newline. With neither queued nor failed ids
        // the message is empty.
        if (response.getFailedIds().size() > 0)
        {
            sb.append(NEWLINE_CHAR);
            sb.append(failureText);
            StringBuilder failed = new StringBuilder();
            for (Map.Entry<Long, String> entry : response.getFailedIds().entrySet())
            {
                if (failed.length() > 0)
                {
                    failed.append(NEWLINE_CHAR);
                }
                // Failed entries appear in the map's iteration order, one per line. For example,
                // key 4 with reason "no site" gives "4[no site]".
                failed.append(entry.getKey() + "[" + entry.getValue() + "]");
            }
            sb.append(failed);
        }
        this.message = sb.toString();
    }

    @Override
    public String getMessage()
    {
        return message;
    }
}
