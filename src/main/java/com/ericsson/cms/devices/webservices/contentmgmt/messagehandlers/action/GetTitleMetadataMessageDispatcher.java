/*
 * Exports one title's metadata as an XML file and reports its version. performOperation checks
 * that titleId, outputFilePath and specification are present, then loads the last committed title
 * through getTitle. getDocumentBySpecification turns that title into a DOM document for the named
 * specification, and the document is written to the requested path. Only then is an ack built,
 * carrying the title's version and whether the title is current.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.w3c.dom.Document;

/**
 * Message dispatcher for GetTitleMetadata action
 * 
 */
public class GetTitleMetadataMessageDispatcher extends AbstractMessageHandler {

    /**
     * Request keys hold the input fields, and the VERSION and IS_CURRENT_VERSION keys label the
     * two values added to the acknowledgement.
     */
    private static final String FILE_PATH = "outputFilePath";
    private static final String SPECIFICATION = "specification";
    private static final String IS_CURRENT_VERSION = "isCurrentVersion";
    private static final String VERSION = "version";

    @Transactional
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // All three inputs are checked up front, so a missing path or specification fails before
        // any title lookup or file write.
        validateRequired(message, "titleId", FILE_PATH, SPECIFICATION);
        long titleId = Util.getLongValue(message, "titleId");
        String specification = Util.getStringValueTrimmed(message, SPECIFICATION);
        String outputFilePath = Util.getStringValueTrimmed(message, FILE_PATH);

        Title title = getTitle(titleId);

        Document doc = getDocumentBySpecification(specification, title);
        // The file is written before the ack is built, so a failure while saving means no
        // acknowledgement is returned.
        XmlUtils.saveXMLDocument(doc, outputFilePath);

        // A new ack is built from the request, and it replaces the response passed in; this is the
        // message returned.
        response = WorkflowMessageFactory.createAckMessage(message);
        String version = title.getVersion();
        // Any status other than DRAFT counts as current, so a committed title whose status is
        // DRAFT is reported with isCurrentVersion false.
        boolean isCurrentVersion = !title.getStatus().equals(TitleStatus.DRAFT);

        response.putValue(VERSION, ContentMessageHelper.getOutputValue(version));
        response.putValue(IS_CURRENT_VERSION, ContentMessageHelper.getOutputValue(isCurrentVersion));

        return response;
    }

    /**
     * Get current title
     * 
     * @param titleId
     * @return Title
     */
    protected Title getTitle(long titleId) {
        // Reads the committed title, not a copy locked for update. A TitlePersistenceException is
        // rethrown unchecked, with the title id in its message.
        Title title;
        try {
            title = HandlerUtil.getCommittedTitle(titleId);
        } catch (TitlePersistenceException e) {
            throw new RuntimeException("Failed to get last committed version of title[" + titleId + "], error: "
                    + e.getMessage(), e);

        }
        return title;
    }
    
    /**
     * Resolves the alias through the ISpecificationManager in the default ServiceRegistry. An
     * unknown alias raises a RuntimeException rather than producing an empty document.
     */
    private Document getDocumentBySpecification(String specificationAlias, Title title) throws TitleDocumentActionException {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ISpecificationManager specManager = registry
                .lookup(ISpecificationManager.class);

        Specification specification = specManager.getSpecificationByAlias(specificationAlias);
        if (specification == null) {
            String message = "The specification[" + specificationAlias + "] does not exist.";
            throw new RuntimeException(message);
        }

        return HandlerUtil.getTitleManager().getDocument(title, specification);
    }

}
