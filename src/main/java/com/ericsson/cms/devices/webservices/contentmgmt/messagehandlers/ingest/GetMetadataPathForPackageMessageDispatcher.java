/*
 * Answers a workflow request that maps a package folder path to its metadata path. The required,
 * trimmed folder path goes to the parent dispatcher's ingest service, and the result comes back as
 * "metadataPath" in an acknowledgement built from the request. An ingest failure or a missing path
 * is raised as a RuntimeException, not returned as a negative acknowledgement.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetMetadataPathForPackageMessageDispatcher extends TitleIngestMessageDispatcher {
    private static final String PACKAGE_FOLDER_PATH = "packageFolderPath";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
            throws Exception {

        Util.validateRequired(requestMessage, new String[] { PACKAGE_FOLDER_PATH });

        String packageFolderPath = Util.getStringValueTrimmed(requestMessage, PACKAGE_FOLDER_PATH);

        String metadataPath = null;
        try {
            metadataPath = getIngestService().getMetadataPathForPackage(packageFolderPath);
        } catch (TitleIngestException e) {
            // Wrapping keeps the failing folder path in the message and the original exception as
            // its cause.
            throw new RuntimeException("Error determining metadata path for package folder path: " + packageFolderPath, e);
        }

        if (metadataPath == null) {
            throw new RuntimeException("No metadata path was found.");
        }

        // The response passed in is discarded, and a fresh acknowledgement built from the request
        // replaces it.
        responseMessage = WorkflowMessageFactory.createAckMessage(requestMessage);
        responseMessage.putValue("metadataPath", metadataPath);

        return responseMessage;
    }

}
