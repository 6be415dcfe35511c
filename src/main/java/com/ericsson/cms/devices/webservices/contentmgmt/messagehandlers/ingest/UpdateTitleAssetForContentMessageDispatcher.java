/*
 * Updates one asset of an existing title from a content file, as a step of the parent
 * content-ingest dispatcher. It adds "assetId" to the parent's required parameters and supplies
 * performIngest. That method reads the asset path, title id, asset id and optional
 * registerPathOnly flag. It passes them, with the request's action source, to the ingest service.
 * An ingest failure is rethrown as a RuntimeException naming every input.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;

public class UpdateTitleAssetForContentMessageDispatcher extends AbstractContentIngestMessageDispatcher {
    private static final Logger logger = Logger.getLogger(UpdateTitleAssetForContentMessageDispatcher.class);
    protected static final String REGISTER_PATH_ONLY = "registerPathOnly";

    @Override
    protected void validateRequiredParameters(WorkflowMessage msg) {
        // The parent's checks run first, and assetId is then also required.
        super.validateRequiredParameters(msg);

        Util.validateRequired(msg, new String[] { "assetId" });
    }

    @Override
    protected TitleIngestResult performIngest(WorkflowMessage msg) {
        String assetPath = Util.getStringValueTrimmed(msg, "assetPath");
        long titleId = Util.getLongValue(msg, "titleId");
        long assetId = Util.getLongValue(msg, "assetId");

        // BooleanUtils.toBoolean is true only for "true", "on" or "yes" in any case; an absent
        // value gives false.
        boolean registerPathOnly = BooleanUtils.toBoolean(Util.getStringValueTrimmed(msg, REGISTER_PATH_ONLY));
        logger.debug(String.format("registerPathOnly : %s", registerPathOnly));

        TitleIngestResult result = null;
        try {
            result = getIngestService().updateTitleForContent(assetPath, titleId, assetId, HandlerUtil.getActionSource(msg),
                    registerPathOnly);
        } catch (TitleIngestException e) {
            // The message records all inputs and the cause's text, so a failed update can be
            // traced to its asset, title and file.
            String msgStr = String.format(
                    "Failed to update asset[#%s] in title[#%s] for content file: %s, registerPathOnly: %s, error: %s", assetId,
                    titleId, assetPath, registerPathOnly, e.getLocalizedMessage());
            throw new RuntimeException(msgStr, e);
        }

        return result;
    }

}
