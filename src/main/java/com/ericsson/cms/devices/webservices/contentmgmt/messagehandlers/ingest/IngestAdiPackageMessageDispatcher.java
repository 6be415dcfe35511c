/*
 * Ingests an ADI package described by a workflow request and answers with an acknowledgement or a
 * negative acknowledgement. performOperation reads the parameters and calls the ITitleIngester
 * from the service registry to ingest the package. It then optionally sends an ingested event and
 * validates the saved title. Each kind of failure is caught and turned into a nack. In every
 * outcome, updateResponseParameters then copies the saved title's id, status, provider id and
 * validation text onto whichever response was built.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngester;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IngestAdiPackageMessageDispatcher extends AbstractMessageHandler {
	private Logger logger = Logger.getLogger(IngestAdiPackageMessageDispatcher.class);
    private static final String PACKAGE_PROVIDER_ID = "packageProviderId";
    private static final String METADATA_FILE_PATH = "metadataFilePath";
    private static final String ASSETS_NOT_IN_PACKAGE = "assetsNotInPackage";
    private static final String CONTENT_CLASS = "contentClass";
    private static final String PACKAGE_FOLDER_PATH = "packageFolderPath";
    private static final String SEND_INGESTED_EVENT = "sendIngestedEvent";
    private static final String TITLE_ID = "titleId";
    private static final String TITLE_STATUS = "titleStatus";
    private static final String PROVIDER_ID = "providerId";
    private static final String VALIDATION_MESSAGE = "validationMsg";
    private static final String INGESTION_FAILED_MESSAGE = "ingestionFailedMsg";
    private static final int MAX_LENGTH = 1024;
    /**
     * Shared action source passed with every package this handler ingests.
     */
    private static ITitleActionSource ADI_SERVER_SOURCE = new TitleActionSource("Content Management",
    		"ADI Server", "ADI Server");
	
    /**
     * Ingests and validates the ADI package and reports success or failure in
     * the returned response.
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) {
        Util.validateRequired(message, new String[] { PACKAGE_PROVIDER_ID, METADATA_FILE_PATH, CONTENT_CLASS,
                PACKAGE_FOLDER_PATH, SEND_INGESTED_EVENT });
        String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_FILE_PATH);
        String packageFolderPath = Util.getStringValueTrimmed(message, PACKAGE_FOLDER_PATH);
        // The asset list is not in the required set, so it may be absent, and it then becomes an
        // empty list.
        List<String> assetsNotInPackage = covertCommaDelimitedString(
                Util.getStringValueTrimmed(message, ASSETS_NOT_IN_PACKAGE));
        String packageProviderId = Util.getStringValueTrimmed(message, PACKAGE_PROVIDER_ID);
        String contentClass = Util.getStringValueTrimmed(message, CONTENT_CLASS);
        boolean sendIngestedEvent = Util.getBooleanValue(message, SEND_INGESTED_EVENT);
        
        // Both start as null so that updateResponseParameters can tell how far the ingest got
        // before any failure.
        ISavedTitle savedTitle = null;
        List<TitleValidationMessage> validationMsgs = null;

        try {
            savedTitle = getIngester().ingestPackage(metadataFilePath, packageFolderPath, assetsNotInPackage, 
                    packageProviderId, contentClass, ADI_SERVER_SOURCE );
            // The event is sent before validation, so a title that later fails validation has
            // already had its event sent.
            if (sendIngestedEvent) {
				getIngester().sendIngestedEvent( savedTitle.getTitle().getId() );
            }            
            // Returned messages may be warnings only; the acknowledgement below is built
            // regardless of their type.
            validationMsgs = getIngester().validate( savedTitle.getTitle());

            response = WorkflowMessageFactory.createAckMessage(message);

        } catch (TitleIngestException e) {
            logger.error("ingestion fail", e );
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue(INGESTION_FAILED_MESSAGE, e.getMessage());
        } catch (TitleValidationException e) {
            logger.error("title validation fail", e );
            response = WorkflowMessageFactory.createNackMessage(message);
            validationMsgs = e.getMessages();
        } catch (Throwable e) {
            logger.error("adi ingestion fail", e );
            response = WorkflowMessageFactory.createNackMessage(message);
        }

        // Runs for acknowledgements and nacks alike, so a nack still reports the title when saving
        // had succeeded.
        updateResponseParameters(response, savedTitle, validationMsgs);

        return response;
    }

    /**
     * Adds the saved title's id, status, provider id and validation messages
     * to the response.
     * 
     * @param response
     * @param savedTitle
     * @param validationMsgs
     */
    private void updateResponseParameters(WorkflowMessage response, ISavedTitle savedTitle,
            List<TitleValidationMessage> validationMsgs) {
        // Ingestion failed before a title was saved, so no values are added, not even an empty
        // validation message.
        if (savedTitle == null) {
            return;
        }
        
        Title title = savedTitle.getTitle();
        if (title != null) {
            response.putValue(TITLE_ID, title.getId());
            response.putValue(TITLE_STATUS, title.getStatus().toString());
            Long partnerId = title.getPartnerId();
            // The title stores a partner id, and the response reports that partner's provider id
            // instead.
            response.putValue(PROVIDER_ID, getPartnerManager().getPartner(partnerId.longValue()).getProviderId());
        }
        
        // Only an Error-type message makes the text non-empty, but then every message is joined,
        // warnings included; warnings alone give an empty string.
        boolean isValidationError = hasValidationErrors(validationMsgs);
		if (isValidationError) {
			response.putValue(VALIDATION_MESSAGE, joinValidationMessages(validationMsgs));
		} else {
			response.putValue(VALIDATION_MESSAGE, "");
		}
		
    }

    private boolean hasValidationErrors( List<TitleValidationMessage> validationMessages ) {
    	if ( validationMessages == null)
    		return false;
    	return validationMessages.stream().anyMatch(m -> m.getType().equals(TitleValidationMessage.Type.Error));
    }

	private String joinValidationMessages(List<TitleValidationMessage> validationMessages) {
		List<String> messages = validationMessages.stream().map(TitleValidationMessage::getMessage)
				.collect(Collectors.toList());
		String message = String.join("\n", messages);
		// Caps the result at MAX_LENGTH characters: a 1500-character join becomes its first 1021
		// characters plus "...", 1024 in all.
		if (message != null && message.length() > MAX_LENGTH - 3) {
			return message.substring(0, MAX_LENGTH - 3) + "...";
		}
		return message;
	}

	private List<String> covertCommaDelimitedString( String commaDelimitedStr ) {
    	if (StringUtils.isEmpty(commaDelimitedStr)) {
    		return new ArrayList<>();
    	}
    	// Items are not trimmed, and trailing empty items are dropped: "a, b," gives ["a", " b"].
    	// The list from Arrays.asList is fixed-size.
    	String[] strArray = commaDelimitedStr.split(","); 
    	return Arrays.asList(strArray);
	}


	private ITitleIngester getIngester() {
        // The service is looked up anew on each call rather than cached in a field.
        return ServiceRegistry.getDefault().lookup(ITitleIngester.class);
    }

    private IPartnerManagement getPartnerManager() {
        return ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }
}
