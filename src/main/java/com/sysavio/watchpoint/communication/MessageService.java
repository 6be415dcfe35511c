/*
 * Receives a raw message, parses its XML payload into a workflow message, picks a handler by the
 * message UID from a classpath configuration file, and returns the handler's reply marshalled back
 * to XML. A failure while parsing, looking up or running the handler becomes a nack reply carrying
 * an error code and message instead of propagating. The configuration resource is reopened and
 * parsed on every receive and handles call, so no handler lookup state is kept between messages.
 * Subclasses supply only the configuration file name.
 */
package com.sysavio.watchpoint.communication;

import com.sysavio.watchpoint.communication.config.MessageHandlerConfigReader;
import com.sysavio.watchpoint.communication.config.MessageHandlerConfigurationException;
import com.sysavio.watchpoint.communication.config.MessageHandlerFactory;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class MessageService implements IMessageService 
{
	private static final Logger logger = Logger.getLogger(MessageService.class);
	/**
	 * UID placed on a nack when the incoming payload could not be parsed, so there is no request
	 * UID to echo.
	 */
	private static final String UNKNOWN_UID = "Unknown UID";
	protected String configurationFileName;
	
	protected MessageService(String configurationFileName)
	{
		this.configurationFileName = configurationFileName;
	}

	@Override
	public void start() 
	{
		// Put any code here that is necessary for the Message Service when
		// it is starting up.
	}

	@Override
	public void stop() 
	{
		// Put any code here that is necessary for the Message Service when
		// it is shutting down.
	}
	
	/**
	 * Returns null rather than throwing when the reply cannot be marshalled or when an unexpected
	 * error escapes the inner blocks.
	 */
	@Override
	public IMessage receive( IMessage message )
	{
		WorkflowMessage wfMessage = null;
		WorkflowMessage result = null;
		String messageUID = null;
		IMessage responseMessage = null;
		
		try
		{
			try 
			{
				wfMessage = getWorkflowMessage(message);
				// Extract the Message UID to determine the handler.
				messageUID = wfMessage.getMessageUID().getUID();
				logger.info("Received valid Workflow Message with UID: " + messageUID);
				// Read the handler configuration file for the handler class matching the UID.
				InputStream inStream = this.getClass().getClassLoader().getResourceAsStream(configurationFileName);
				MessageHandlerFactory factory = new MessageHandlerFactory(inStream);
				MessageHandler handler = factory.getMessageHandler(messageUID);
				result = handler.handleMessage(wfMessage);
			}
			catch( MessageHandlerConfigurationException mhce )
			{
				logger.error("Failed to load the Message Handler for the UID: " + messageUID, mhce);
				result = generateNackMessage(wfMessage, mhce);
			}
			catch( Exception e )
			{
				logger.error("Exception while processing the message", e);
				// This also catches payload parsing failures. In that case wfMessage is still
				// null, and generateNackMessage falls back to the unknown UID and a null key.
				result = generateNackMessage(wfMessage, e);
			}
			
			try
			{
				// A failure here is only logged, leaving responseMessage null, so the caller
				// receives null instead of a nack.
				responseMessage = getIMessage(result);
			}
			catch( Exception e )
			{
				logger.error("Exception while marshalling the response workflow message", e);
			}
		}
		catch( Exception e )
		{
			logger.error("Unexpected error when processing the message.", e);
		}
		
		return responseMessage;
	}
	
	/**
	 * Whether this service's handler configuration file names a handler for the message UID.
	 */
	public boolean handles( String messageUID ) throws MessageHandlerConfigurationException
	{
		InputStream inStream = this.getClass().getClassLoader().getResourceAsStream(configurationFileName);
		// A null UID answers false. The UID is trimmed the same way MessageHandlerFactory trims it
		// on lookup, so " X " matches a configured "X".
		return messageUID != null && MessageHandlerConfigReader.readConfiguration(inStream).containsKey(messageUID.trim());
	}
	
	protected WorkflowMessage getWorkflowMessage( IMessage message ) throws Exception
	{
		// The payload content is parsed as an XML document and then unmarshalled; either step may
		// throw, and receive turns that into a nack.
		Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
		return Unmarshaller.unmarshal(doc);
	}
	
	protected IMessage getIMessage( WorkflowMessage message ) throws Exception
	{
		Document document = Marshaller.newMarshaller().marshal(message);
		String documentText = XMLDocumentUtility.convertToString(document);
		return new MessageImpl(new StringPayload(documentText));
	}

	protected WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex) 
	{
		// Echoes the request's UID and key so the sender can correlate the nack; with no parsed
		// request, the unknown UID and a null key are used.
		IMessageUID uid = message != null ? message.getMessageUID() : new MessageUIDImpl(MessageService.UNKNOWN_UID);
		IMessageKey key = message != null ? message.getKey() : null;
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);

		// Default code, used when the exception carries no code of its own.
		String errorCode = "ERR-001";
		
		// Only a MessageHandlerException can supply its own code. One thrown with "ERR-003" yields
		// error-code ERR-003, while any other exception, or one whose code is null, keeps ERR-001.
		if ( ex instanceof MessageHandlerException ) 
		{
			String code = ((MessageHandlerException) ex).getErrorCode();
			if ( code != null ) 
			{
				errorCode = code;
			}
		}
		
		// Codes must be present for error responses.
		response.putValue("error-code", errorCode);
		response.putValue("error-message", ex.getMessage());
		
		return response;
	}
}
