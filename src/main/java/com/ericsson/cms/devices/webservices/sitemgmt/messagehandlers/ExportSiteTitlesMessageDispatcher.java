/*
 * Exports the titles of one site whose distribution status matches any of the statuses the request
 * switches on through six optional boolean flags. SiteID is required, and at least one flag must
 * be true. The export goes to the caller's FilePath when one is given; otherwise the export
 * manager chooses the file and returns its path. Either way, the path is returned under
 * OutputFilePath in an ack response.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This processes the requests to export the titles of a site that have one of the requested distribution statuses.
 * <p>
 * The path of the exported file is returned in the response.
 * </p>
 */
public class ExportSiteTitlesMessageDispatcher extends AbstractMessageHandler {
    /**
     * Request keys for the optional flags; each flag read as true adds one DistributionStatus to
     * the export filter.
     */
    private static final String INCLUDE_TARGETED = "IncludeTargeted";
    private static final String INCLUDE_READY_FOR_DIST = "IncludeReadyForDistribution";
    private static final String INCLUDE_IN_PROGRESS = "IncludeInProgress";
    private static final String INCLUDE_DISTRIBUTED = "IncludeDistributed";
    private static final String INCLUDE_FAILED = "IncludeFailed";
    private static final String INCLUDE_WAIT_FOR_DEPENDENCY = "IncludeWaitForDependency";
    /**
     * FILEPATH is read from the request, while OUTPUT_FILEPATH is the key written to the response.
     */
    private static final String FILEPATH = "FilePath";
    private static final String OUTPUT_FILEPATH = "OutputFilePath";
    private static Logger logger = Logger.getLogger(ExportSiteTitlesMessageDispatcher.class);

    /**
     * Constructor to set the logger
     */
    public ExportSiteTitlesMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        String filePath;

        validateRequired(request, Constants.SITE_ID);
        Long siteId = Util.getLongValue(request, Constants.SITE_ID);

        // look for optional flags
        List<DistributionStatus> distributionStatusList = new ArrayList<>();
        // The order of these checks sets the order of the status list; for example,
        // IncludeTargeted and IncludeFailed both true give [TARGETED, FAILED].
        if (HandlerUtil.getBooleanValue(request, INCLUDE_TARGETED)) {
            distributionStatusList.add(DistributionStatus.TARGETED);
        }
        if (HandlerUtil.getBooleanValue(request, INCLUDE_READY_FOR_DIST)) {
            distributionStatusList.add(DistributionStatus.READY_FOR_DISTRIBUTION);
        }
        if (HandlerUtil.getBooleanValue(request, INCLUDE_IN_PROGRESS)) {
            distributionStatusList.add(DistributionStatus.IN_PROGRESS);
        }
        if (HandlerUtil.getBooleanValue(request, INCLUDE_DISTRIBUTED)) {
            distributionStatusList.add(DistributionStatus.DISTRIBUTED);
        }
        if (HandlerUtil.getBooleanValue(request, INCLUDE_FAILED)) {
            distributionStatusList.add(DistributionStatus.FAILED);
        }
        if (HandlerUtil.getBooleanValue(request, INCLUDE_WAIT_FOR_DEPENDENCY)) {
            distributionStatusList.add(DistributionStatus.WAITING_FOR_DEPENDENCY);
        }

        // Checked before the export manager is looked up, so an export with no statuses is never
        // requested.
        if (distributionStatusList.isEmpty()) {
            throw new RuntimeException("At least one status must be included in the exportation.");
        }

        // The trimmed value is null when FilePath is absent, which selects the overload that
        // chooses its own output file.
        filePath = Util.getStringValueTrimmed(request, FILEPATH);

        try {
            ISiteExportManager siteExportManager = InjectionUtil.injectInstance(
                    Constants.SITE_EXPORT_MANAGER_URI, ISiteExportManager.class);
            // With a caller-supplied path, the response echoes that same path.
            if (filePath != null) {
                siteExportManager.exportTitles(siteId.intValue(), distributionStatusList, filePath);
            } else {
                // The path chosen by the export manager replaces the null filePath, so the
                // response always carries a path.
                filePath = siteExportManager.exportTitles(siteId.intValue(), distributionStatusList);
            }
        } catch (Exception e) {
            // Any lookup or export error is rethrown with this prefix and the original exception
            // as its cause.
            String msg = "Failed to export site titles, error: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }

        response.setType(WorkflowMessage.MessageType.ack);
        response.putValue(OUTPUT_FILEPATH, filePath);
        return response;
    }
}
