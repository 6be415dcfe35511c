/*
 * Validates an XML metadata file named by the request's filepath entry. handleMessage parses the
 * file into a DOM, and SpecHandlerFactory picks a spec handler from that document. One rule
 * validator is taken from the handler and run over the same document. A missing validator or any
 * validation error ends the request with a MessageHandlerException coded ERR-001, with the errors
 * joined into one message by getErrorMsg. Otherwise an ack with no entries is returned.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * message handler for validate metadata message
 *
 */
public class ValidateMetadataMessageHandler implements MessageHandler
{
    /**
     * Request entry holding the path of the metadata file; the value is read trimmed and opened as
     * a local file.
     */
    private static String METADATA_FILE_PATH = "filepath";
    private static String VALIDATION_FAILED = "Failed to validate the given metadata: ";
    private static String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";
    
    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.communication.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
     */
    public WorkflowMessage handleMessage(WorkflowMessage inMessage) throws Exception
    {
        Util.validateRequired( inMessage, METADATA_FILE_PATH );
        String metadataFilePath = Util.getStringValueTrimmed( inMessage, METADATA_FILE_PATH );
        // create metadata document.
        Document metadataDOM = createDocument(metadataFilePath);    
        // get the spec handler.
        ISpecHandler specHandler = SpecHandlerFactory.getInstance( metadataDOM );
        // get the metadata validator.
        IValidator validator = specHandler.getRuleValidators().isEmpty() ? null
            : specHandler.getRuleValidators().values().iterator().next();
        
        // Only the first rule validator is used. An empty map or a null entry is reported as
        // having no validator.
        if(validator == null)
        {
        	throw new MessageHandlerException( "ERR-001", NO_VALIDATOR_FOR_SPEC );
        }
        
        // Validation returns a list of errors instead of throwing, and an empty list is treated as
        // success.
        List<ValidationError> errors = validator.validate( metadataDOM );
        if ( !errors.isEmpty() )
        {
            // throw the messagehandlerexception
            throw new MessageHandlerException( "ERR-001", VALIDATION_FAILED + getErrorMsg( errors ) );
        }
        
        IMessageUID msguid = inMessage.getMessageUID();
        IMessageKey iMsgKey = inMessage.getKey();
        WorkflowMessage outMessage = new WorkflowMessage( msguid, iMsgKey , WorkflowMessage.MessageType.ack );
        
        return outMessage;
    }
    
    /**
     * Joins the errors' toString forms with ", " and no trailing separator: errors A and B give
     * "A, B", and an empty list gives "".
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
    
    /**
     * Create document object using the absolute file name
     * @param absoluteFilename
     * @return Document
     */
    private Document createDocument(String absoluteFilename)
    {
        Document document = null;
        DocumentBuilderFactory docFactory = null;
        DocumentBuilder docBuilder = null;
        
        try
        {
            // The parser is set not to load external DTDs and not to resolve external general or
            // parameter entities, so parsing does not fetch those external resources.
            docFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            docFactory.setAttribute( "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    java.lang.Boolean.FALSE );
            // do not resolve external entities
            docFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            docFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            docBuilder = docFactory.newDocumentBuilder();
            document = docBuilder.parse( new File( absoluteFilename ) );
        }
        catch(Exception exp)
        {
            // Any configuration or parse failure, including a missing file, is rethrown unchecked
            // with the path in its message, not as a MessageHandlerException.
            throw new RuntimeException( "Unable to parse the metadata file: " + absoluteFilename, exp );
        }
        
        return document;
    }
}
