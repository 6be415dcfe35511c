package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * Abstract implementation of basic Level IV message handler, which defines common
 * message handling flow:
 * <ul>
 * <li> Perform Operation - perform message processing.
 * <li> Handle Operation Exception - handle exception which might
 * happen during operation execution. By default this handler ignores the exception by not allowing it
 * to be thrown further and logs it
 * </ul>
 * 
 */
public abstract class AbstractMessageHandler implements MessageHandler {
    
    /**
     * Subclasses replace this through setLogger, so errors from handleOperationException are
     * logged under the subclass's category.
     */
    protected Logger logger = Logger.getLogger(AbstractMessageHandler.class);
    
    public static final String ASYNC_MESSAGE_UID = "070107";
    
    /**
     * @see MessageHandler#handleMessage(WorkflowMessage)
     */
    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) {
        // Built before the try so that a failure still has a response with the request's UID and
        // key to mark as nack.
        WorkflowMessage response = createEmptyResponseMessage(message);

        // try to perform operation
        try {
            // If performOperation throws, this assignment never happens and the response built
            // above is the one returned.
            response = performOperation(message, response);
        } catch (Exception ex) {
            response.setType(WorkflowMessage.MessageType.nack);
            response.putValue("error-message", ex.getMessage());
            // Overriding this changes error details and logging only; the nack type and
            // error-message are already set.
            handleOperationException(ex, response);
        }
               
        // Set after the try, so the source is the same on success and on failure and replaces any
        // source set by the subclass.
        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
                
        return response;
    }

    
    /** Performs message handling by unique Message Handler */
    protected abstract WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception;


    /**
     * Handles exception occurred while performing message processing operation.
     * {@linkplain AbstractMessageHandler#performOperation(WorkflowMessage, WorkflowMessage)}
     * @param ex exception
     * @param response response message the error details are written to
     */
    protected void handleOperationException(Throwable ex, WorkflowMessage response) {
        // log error messages
        writeErrorProperties(response, ex);
        logger.error("Failed to perform Operation, error: ", ex);
    }


    /**
     * Creates empty response message.
     * 
     * @param message original message
     * @return empty response message with same key and messageUID as original message
     */
    protected WorkflowMessage createEmptyResponseMessage(WorkflowMessage message) {
        
        IMessageUID messageUID = message.getMessageUID();
        WorkflowMessage wfMessage = new WorkflowMessage(messageUID, message.getKey());
        
        wfMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        
        return wfMessage;
    }


    /**
     * Writes provided ex as error details to message.
     * 
     * @param response
     * @param ex
     */
    protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
        WorkflowPayload payload = response.getPayload();

        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        payload.putValue("error-message", ex.getMessage());
    }
    
    protected String serializeObject(Object obj) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
        XMLEncoder encoder = new XMLEncoder(bufStream);
        encoder.writeObject(obj);
        // Closing flushes the buffered stream into outStream; calling toString before this could
        // return incomplete XML.
        encoder.close();
        return outStream.toString();
    }

    /**
     * Throws on the first name whose trimmed value is null, so later names are not checked; a null
     * names array checks nothing.
     */
    protected void validateRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if (HandlerUtil.getStringValueTrimmed(message, paramName) == null) {
                    throw new RuntimeException(String.format("Parameter %s is not found or does not have value", paramName));
                }
            }

        }
    }
    
    /***
     * Checks that each named parameter is numeric and not negative.
     */
    public void validateIfNegative(WorkflowMessage message, String... paramNames) {
		if (paramNames != null) {
			for (String paramName : paramNames) {
				Long par = null;
				try {
					// Only NumberFormatException is translated; any other failure from the lookup
					// propagates unchanged.
					par = HandlerUtil.getLongValue(message, paramName);
				} catch (NumberFormatException e) {
					throw new RuntimeException("Parameter " + paramName + " cannot be a string");
				}

				// sign bit set, i.e. the value is negative
				if (par >> 63 != 0L) {
					throw new RuntimeException("Parameter " + paramName + " must be positive numeric values. ");
				}
			}
		}
	}    
    
    /**
     * Same rule as validateRequired, applied to list-valued parameters.
     */
    protected void validateListParamRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if (HandlerUtil.getListOfStringValueTrimmed(message, paramName) == null) {
                    throw new RuntimeException(String.format("Parameter %s is not found or does not have value", paramName));
                }
            }

        }
    }
    
   /**
    * Returns the raw value of the named payload parameter.
    * @param message message containing the parameters
    * @param name name of the parameter
    * @return the parameter value as stored in the message payload
    */ 
    protected Object getMessageParameter(WorkflowMessage message, String name) {
    	return message.getPayload().getParameterValue(name);
    }


	/**
	 * Subclass constructors pass their own field; it is initialized before the constructor body
	 * runs, so it is already set here.
	 */
	protected void setLogger(Logger logger) {
		this.logger = logger;
	}
	

}
