/*
 * Passes an arrived metadata file path and asset id to the PMM service's metadataArrived and turns
 * the returned MetadataMapInfo into an ack. The filePath, assetId, sourceComponentName and
 * sourceId fields are required. sourceEntityName is optional and may be passed on as null. The
 * ack's status field reports one of three outcomes: titles not found, duplicate assets found, or
 * mapped. For duplicates, the ids and names are cut out of the service's duplicate-assets string,
 * and mappedTitles is added in every case.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.MetadataMapInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handler for workflow request to update the title.
 * Sets title metadata from xml file, and maps title(s) to contents.
 *
 */

public class UpdateTitleMessageHandler implements MessageHandler
{
    private static final String DUPLICATE_ASSETS = "duplicateAssets";

    private static final String DUPLICATE_ASSET_IDS = "duplicateAssetIds";

    private static final String METADATA_PATH = "filePath";

    private static final String ASSET_ID = "assetId";

    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";

	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";

	private static final String SOURCEID= "sourceId";

    private static final String STATUS = "status";

    private static final String MAP_RESPONSE_STATUS_MAPPED = "Map Successful";

    private static final String MAP_RESPONSE_STATUS_NOTMAPPED = "Manual Mapping Required";

    private static final String MAP_RESPONSE_STATUS_DUPLICATE_ASSETS = "Manual Asset Mapping Required";

    private static final String MAPPED_TITLES = "mappedTitles";

    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception
    {
        // sourceEntityName is left out of this check, so a message without it still proceeds.
        Util.validateRequired(message, METADATA_PATH, ASSET_ID,
        		SOURCE_COMPONENT_NAME, SOURCEID);

        String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_PATH);
        Long assetId = Util.getLongValue(message, ASSET_ID);
        String componentName =  Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
        String entityName =  Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
        String sourceId =  Util.getStringValueTrimmed(message, SOURCEID);

        // The service is looked up from the default registry on each message.
        IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);

        MetadataMapInfo mapInfo = pmmService.metadataArrived(metadataFilePath, assetId, true, componentName, entityName, sourceId);

        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);


        // Each status gets its own response text; any status other than the two tested here is
        // reported as "Map Successful".
        if (mapInfo.getStatus() == MetadataMapInfo.Status.TITLES_NOT_FOUND)
        {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_NOTMAPPED);
        }
        else if (mapInfo.getStatus() == MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND)
        {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_DUPLICATE_ASSETS);

            String duplicateAssets = mapInfo.getDuplicateAssets();
            // The duplicate-assets string is split on its first and last '|'. With no '|' at all,
            // only the status is set.
            int fBar = duplicateAssets.indexOf("|");
            if (fBar != -1)
            {
                int sBar = duplicateAssets.lastIndexOf("|");
                if (sBar != -1)
                {
                    // The ids are the text strictly between the first and the last '|'. For
                    // example, "x|7,9|Clip]" yields "7,9" here and "Clip" below.
                    String duplIDs = duplicateAssets.substring(fBar + 1, sBar);
                    response.putValue(DUPLICATE_ASSET_IDS, duplIDs);

                    int lBracket = duplicateAssets.lastIndexOf("]");
                    if (lBracket != -1)
                    {
                        // The names run from just after the last '|' up to the last ']'. Without a
                        // ']', only the ids are returned.
                        String duplAssetNames = duplicateAssets.substring(sBar + 1, lBracket);
                        response.putValue(DUPLICATE_ASSETS, duplAssetNames);
                    }
                }
            }
        }
        else
        {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_MAPPED);
        }

        // mappedTitles is put on the response for every status, including the not-found and
        // duplicate cases.
        response.putValue(MAPPED_TITLES, mapInfo.getMappedTitles());

        return response;
    }
}
