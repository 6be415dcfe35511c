package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Base of the handlers that ingest titles through the title ingest service.
 */
public abstract class TitleIngestMessageDispatcher extends AbstractMessageHandler {

    protected ITitleIngestService getIngestService() {
        return ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
    }
}
