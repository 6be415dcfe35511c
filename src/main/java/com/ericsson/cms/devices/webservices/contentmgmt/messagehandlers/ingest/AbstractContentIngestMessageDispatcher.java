/*
 * Runs the shared flow of a content ingest handler. The request is first checked for its required
 * values, then the subclass's performIngest does the ingest, and finally a new ack replaces the
 * response that was passed in. The ack carries the saved title's id only when both the ingest
 * result and its saved title are non-null.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Base of the handlers that ingest a content file (assetPath) into a title (titleId); the ack
 * carries the id of the saved title.
 */
public abstract class AbstractContentIngestMessageDispatcher extends TitleIngestMessageDispatcher {

    protected static final String ASSET_PATH = "assetPath";
    protected static final String TITLE_ID = "titleId";

    protected void validateRequiredParameters(WorkflowMessage msg) {
        Util.validateRequired(msg, new String[] { ASSET_PATH, TITLE_ID });
    }

    protected abstract TitleIngestResult performIngest(WorkflowMessage msg);

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequiredParameters(request);
        TitleIngestResult result = performIngest(request);
        response = WorkflowMessageFactory.createAckMessage(request);
        if (result != null && result.getSavedTitle() != null) {
            // For example, a saved title with id 42 puts titleId=42 on the ack.
            response.putValue(TITLE_ID, String.valueOf(result.getSavedTitle().getTitle().getId()));
        }
        return response;
    }
}
