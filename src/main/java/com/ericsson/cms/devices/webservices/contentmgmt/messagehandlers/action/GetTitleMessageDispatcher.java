/*
 * Exports one title as an ECMF XML document. The title is looked up by id, converted by the title
 * manager and saved to the requested path, and an acknowledgement of the request is returned.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.w3c.dom.Document;

/**
 * Writes a title in the system as an ECMF document to the requested output file.
 */
public class GetTitleMessageDispatcher extends AbstractMessageHandler {

    private static final String FILE_PATH = "outputFilePath";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message,
                                               WorkflowMessage response) throws Exception {
        return performOperationBody(message, response);
    }

    private WorkflowMessage performOperationBody
            (WorkflowMessage message, WorkflowMessage response)
            throws Exception {

        // Both the title id and the output path must be present before anything is read.
        validateRequired(message, "titleId", FILE_PATH);

        long titleId = Util.getLongValue(message, "titleId");
        String outputFilePath = Util.getStringValueTrimmed(message, FILE_PATH);

        Title title = HandlerUtil.getTitle(titleId);
        Document document = HandlerUtil.getTitleManager().getECMFDocument(title);
        XmlUtils.saveXMLDocument(document, outputFilePath);

        // A new ack built from the request replaces the response passed in; it carries no result
        // values.
        response = WorkflowMessageFactory.createAckMessage(message);

        return response;
    }
}
