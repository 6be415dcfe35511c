package com.sysavio.watchpoint.communication.config;

import com.sysavio.watchpoint.pmm.communication.MessageHandler;

import java.io.InputStream;
import java.util.Map;

/**
 * This class takes a message UID and get the MessageHandler class that is
 * configured to handle the message.
 */
public class MessageHandlerFactory 
{
	private Map<String, MessageConfiguration> configurationMap = null;
	
	public MessageHandlerFactory( InputStream inStream ) throws MessageHandlerConfigurationException 
	{
		// Read the handler configuration from the given stream.
		configurationMap = MessageHandlerConfigReader.readConfiguration(inStream);
	}
	
	/**
	 * Get the message handler for the given UID.
	 * @param messageUID - the UID to lookup
	 * @return the message handler
	 * @throws MessageHandlerConfigurationException if the UID is not configured properly
	 */
	public MessageHandler getMessageHandler(String messageUID) throws MessageHandlerConfigurationException
	{
		// Strip surrounding whitespace from the UID.
		if ( messageUID != null ) 
		{
			messageUID = messageUID.trim();
		}

		// Determine which class to instantiate for the request.
		MessageConfiguration config = configurationMap.get(messageUID);
		String className = config != null ? config.getHandlerClassName() : null;
		if ( className == null )
		{
			String msg = "The Message UID: " + messageUID + " does not have a Message Handler configured for it.";
			throw new MessageHandlerConfigurationException(msg);
		}
		
		// Load the class.
		return loadMessageHandler(className);
	}
	
	/**
	 * Returns true if the message configuration is asynchronous, or false if
	 * it is synchronous.
	 * @param messageUID - the uid to lookup
	 * @return true if the message is handled asynchronously
	 * @throws MessageHandlerConfigurationException if the UID cannot be found.
	 */
	public boolean isMessageAsynchronous( String messageUID ) throws MessageHandlerConfigurationException
	{
		// Strip surrounding whitespace from the UID.
		if ( messageUID != null ) 
		{
			messageUID = messageUID.trim();
		}

		// Look up the configuration for the UID.
		MessageConfiguration config = configurationMap.get(messageUID);
		
		if ( config == null )
		{
			String msg = "The Message UID: " + messageUID + " is not configured and cannot be handled.";
			throw new MessageHandlerConfigurationException(msg);
		}
		
		return !config.isSynchronous();
	}
	
	/**
	 * Get the Response UID (if any) for the given UID.
	 * @param messageUID - the UID to lookup
	 * @return the response UID
	 * @throws MessageHandlerConfigurationException if the UID cannot be found.
	 */
	public String getResponseUID( String messageUID ) throws MessageHandlerConfigurationException
	{
		// Strip surrounding whitespace from the UID.
		if ( messageUID != null ) 
		{
			messageUID = messageUID.trim();
		}

		// Look up the configuration for the UID.
		MessageConfiguration config = configurationMap.get(messageUID);
		if ( config == null )
		{
			String msg = "The Message UID: " + messageUID + " is not configured and cannot be handled.";
			throw new MessageHandlerConfigurationException(msg);
		}
		
		// Got here, return the response UID
		return config.getResponseUID();
	}
	
	/**
	 * This method loads a MessageHandler class given the classname.
	 * @param className - the classname to load
	 * @return the loaded class object
	 * @throws MessageHandlerConfigurationException if an error occurs loading the class or
	 * 													if the class does not implement MessageHandler 
	 */
	private MessageHandler loadMessageHandler( String className ) throws MessageHandlerConfigurationException
	{
		Object handlerClass = null;
		
		try
		{
			// Load the class and create an instance.
			Class<?> refClass = Class.forName(className);
			handlerClass = refClass.newInstance();
		}
		catch( Exception ex )
		{
			String msg = "Failed to create instance of Message Handler class: " + className;
			throw new MessageHandlerConfigurationException(msg, ex);
		}

		// Make sure the MessageHandler interface is implemented by the handler class.
		if ( !(handlerClass instanceof MessageHandler) )
		{
			String msg = "The configured Message Handler class: " + className 
					+ " does not implement: " + MessageHandler.class.getName();
			throw new MessageHandlerConfigurationException(msg);
		}
	
		return (MessageHandler) handlerClass;
	}
}
