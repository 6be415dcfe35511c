/*
 * Base class for handlers that normalize a title, save it, and report the outcome.
 * performOperation locks the title for update and runs the subclass's validateTitle check. It then
 * normalizes the title under the subclass's event name, saves it with the request's action source,
 * sends a NORMALIZED status notice and returns an ack. The ack carries whether the saved title is
 * valid, its status name and its validation messages. Subclasses supply only the event name and
 * the pre-check.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Message dispatcher for initiating Normalize title.
 * 
 */
public abstract class NormalizeTitleMessageDispatcher extends AbstractMessageHandler {

	private static final Logger logger = Logger.getLogger(NormalizeTitleMessageDispatcher.class);

	/**
	 * Response keys for the three values placed on the acknowledgement.
	 */
	protected static final String IS_VALID = "isValid";
	protected static final String TITLE_STATUS = "titleStatus";
	protected static final String ERROR_MESSAGE = "validationMessages";

	/**
	 * Each dispatcher instance creates its own status service and uses it to publish the
	 * NORMALIZED notice after saving.
	 */
	private ITitleStatusService titleStatusService = new TitleStatusService();

	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
	    validateRequired(message, "titleId");
	    long titleId = Util.getLongValue(message,"titleId");
        // The title is fetched for update because it is normalized and saved back within the same
        // transactional operation.
        Title title = HandlerUtil.getTitleForUpdate(titleId);

        // The subclass check runs before normalization, so anything it throws stops the operation
        // before any change is made.
        validateTitle(title);

        ITitleManager titleManager = HandlerUtil.getTitleManager();
        try{
        	// The request key is passed as a string alongside the subclass's event name.
        	NormalizedItem normalizedItem = titleManager.normalizeTitleWithMetadataEnhancement(title,getEventNameForNormalization(),message.getKey().toString());
        	title = normalizedItem.getTitle();
        	ITitleActionSource source = HandlerUtil.getActionSource(message);		
            ISavedTitle savedTitle = titleManager.save(title, source);
            TitleStatus titleStatus = savedTitle.getTitle().getStatus();
            // Validity follows the status after saving: a DRAFT title gives isValid false, and any
            // other status gives true.
            boolean isValid = TitleStatus.DRAFT.equals(titleStatus) ? false : true;
            String status = titleStatus.name();
            String validationMessage = getAllMessagesInOrder(savedTitle);

			/** Send TitleStatus Message*/
			titleStatusService.sendStatus(title, "NORMALIZED", 
			normalizedItem.getNormalizationChangeInfo(), true,
			source.getComponentName(),
            source.getEntityName(),
            source.getID());

            response = WorkflowMessageFactory.createAckMessage(message);

            response.putValue(IS_VALID, Boolean.toString(isValid));
            response.putValue(TITLE_STATUS, status);
            logger.debug("Ready to return validation message: " + validationMessage);
            response.putValue(ERROR_MESSAGE, validationMessage);
        }catch(TitleValidationException e){
            throw new RuntimeException(e.getLocalizedMessage(),e);
        }


        return response;
	}
	
	/**
	 * Collects messages from only one source. It uses the validation error's messages when there
	 * are any, and otherwise the saved title's validation messages. The HashSet drops duplicates,
	 * so the order within each type is not fixed. Lines are grouped as errors, then warnings, then
	 * infos, and types outside these three are dropped. For example, Warning "a" and Error "b"
	 * give "Error:b", then "Warning:a", each ending in a line separator, before trimming.
	 */
	protected String getAllMessagesInOrder(ISavedTitle savedTitle) {
        Set<TitleValidationMessage> allMsgSet = new HashSet<TitleValidationMessage>();
        if (savedTitle.getValidationError() != null && savedTitle.getValidationError().getMessages() != null
                && !savedTitle.getValidationError().getMessages().isEmpty()) {
            logger.debug("Got validation error messages: " + savedTitle.getValidationError().getMessages());
            allMsgSet.addAll(savedTitle.getValidationError().getMessages() );
        } else if (savedTitle.getValidationMessages() != null && !savedTitle.getValidationMessages().isEmpty()) {
            logger.debug("Got validation messages: " + savedTitle.getValidationMessages());
            allMsgSet.addAll(savedTitle.getValidationMessages());
        }
        StringBuilder errorMsgBuf = new StringBuilder();
        StringBuilder warningMsgBuf = new StringBuilder();
        StringBuilder infoMsgBuf = new StringBuilder();
        // The platform line separator is used, so line endings in the returned text depend on the
        // host system.
        String lineFeed = System.getProperty("line.separator");
        for(TitleValidationMessage validationMessage:allMsgSet){
            String type = validationMessage.getType().name();
            String msg = validationMessage.getMessage();
            String line = type+":"+msg+lineFeed;
            if(TitleValidationMessage.Type.Error.equals(validationMessage.getType())){
                errorMsgBuf.append(line);
            }else if(TitleValidationMessage.Type.Warning.equals(validationMessage.getType())){
                warningMsgBuf.append(line);
            }else if(TitleValidationMessage.Type.Info.equals(validationMessage.getType())){
                infoMsgBuf.append(line);
            }

        }
        return ContentMessageHelper.trimMessage(errorMsgBuf.toString()+warningMsgBuf.toString()+infoMsgBuf.toString());
    }

    /**
     * Gives an empty string when there is no validation error; otherwise it returns the error's
     * own message, trimmed, instead of the per-message list.
     */
    protected String getErrorMessage(ISavedTitle savedTitle) {

        if (savedTitle.getValidationError() == null) {
            return "";
        }
        String message = savedTitle.getValidationError().getMessage();
        return ContentMessageHelper.trimMessage(message);
    }
	/** Sub class need to configure the normalization event name
	 * 
	 * @return normalization event name
	 */
	protected abstract String getEventNameForNormalization();



	/**
	 * Subclass hook called with the locked title before normalization.
	 */
	protected abstract void validateTitle(Title title);


}
