/*
 * Validates a stored title's metadata against a spec named in the request. handleMessage requires
 * titleId and spec and loads the title through ITitleService. It loads the title's asset through
 * the TTVSpecHandler bean from the Spring context and converts it to an XML document with the spec
 * handler chosen by name. One rule validator checks that document. A missing title, unknown spec,
 * missing validator or any validation error raises a MessageHandlerException with ERR-001; success
 * returns an ack with no entries.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

/**
 * message handler for validate title message
 *
 */
public class ValidateTitleMessageHandler implements MessageHandler
{
    /**
     * SPEC_NAME and TITLE_ID name the two required request entries; the other constants are the
     * texts of ERR-001 exceptions.
     */
    private static String SPEC_NAME = "spec";
    private static String TITLE_ID = "titleId";
    private static String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";
    private static String NO_TITLE_FOUND = "No title found with given id.";
    private static String SPEC_HANDLER_NOT_FOUND = "No handler found for the given spec.";
    private static String VALIDATION_FAILED = "Failed to validate the given metadata: ";
    
    /*  (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.communication.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
     */
    public WorkflowMessage handleMessage(WorkflowMessage inMessage) throws Exception
    {
        Util.validateRequired( inMessage, TITLE_ID, SPEC_NAME );
        String spec = Util.getStringValueTrimmed( inMessage, SPEC_NAME );
        long titleId = Util.getLongValue( inMessage, TITLE_ID );
        ITitleService titleService = ServiceRegistry.getDefault().lookup( ITitleService.class );
        
        // A null title is reported as ERR-001 before any spec work starts.
        Title t = titleService.getTitle( titleId );
        if( t == null )
        {
            throw new MessageHandlerException( "ERR-001", NO_TITLE_FOUND );
        }
        
        ApplicationContext springContext = ApplicationContextHelper.getInstance().getContext();
        // The data-model handler is fetched from the Spring context by bean name and cast. The
        // title supplies only the asset id, and the asset passed to the converter is the one this
        // handler returns for that id.
        ITTVDataModelHandler ttvSpecHandler = (ITTVDataModelHandler)springContext.getBean( "TTVSpecHandler" );
        // load the title's asset.
        long assetId = t.getAsset().getId();
        Asset asset = ttvSpecHandler.getAsset( assetId );
        
        // get the spec handler.
        ISpecHandler specHandler = SpecHandlerFactory.getInstance( spec );
        // The spec handler is chosen by the spec name, and a null handler for that name is
        // reported as ERR-001.
        if( specHandler == null )
        {
            throw new MessageHandlerException( "ERR-001", SPEC_HANDLER_NOT_FOUND );
        }
        // create the metadata document.
        Document metadataDocument = specHandler.convertAssetToXMLDocument( asset );
        
        // get the metadata validator.
        IValidator validator = specHandler.getRuleValidators().isEmpty() ? null
            : specHandler.getRuleValidators().values().iterator().next();
        // Only the first rule validator is used. An empty map or a null entry is reported as
        // having no validator.
        if( validator == null )
        {
            throw new MessageHandlerException( "ERR-001", NO_VALIDATOR_FOR_SPEC );
        }
        
        // Errors are collected, not thrown; a single entry is enough to turn the request into an
        // ERR-001 whose text lists every error.
        List<ValidationError> errors = validator.validate( metadataDocument );
        if( !errors.isEmpty())
        {
            // throw the messagehandlerexception
            throw new MessageHandlerException( "ERR-001", VALIDATION_FAILED + getErrorMsg( errors ) );
        }
        
        // message response.
        IMessageUID msguid = inMessage.getMessageUID();
        IMessageKey iMsgKey = inMessage.getKey();
        // The ack echoes the request's UID and key and carries no entries.
        WorkflowMessage outMessage = new WorkflowMessage( msguid, iMsgKey , WorkflowMessage.MessageType.ack );
        
        return outMessage;
    }
    
    /**
     * Joins the error strings with ", ": two errors A and B give "A, B", and a single error gives
     * its text alone.
     */
    private String getErrorMsg(List<ValidationError> errors)
    {
        StringBuilder sb = new StringBuilder(  );
        for(ValidationError error:errors)
        {
            if(sb.length()>0)
            {
                sb.append( ", " );
            }
            sb.append( error.toString() );
        }
        return sb.toString();
    }
}
