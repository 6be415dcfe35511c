/*
 * Handles a request naming a title, a spec and an output path. It loads the title's asset, asks
 * the spec's handler for an identifier built from that asset, fetches the spec's XML document for
 * it and writes the document to the given file, then replies with an ack whose result is SUCCESS.
 * handleMessage routes the work through handleMessageWithTransaction, which runs doHandleMessage
 * inside a JTA transaction it starts itself when none is active. Failures are raised as
 * MessageHandlerException: ERR-003 for a missing title, asset or spec handler, and ERR-001 for
 * missing identifier values or write errors.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Document;

public class GenerateMetadataMessageHandler implements MessageHandler 
{
	/**
	 * Key and value put on the ack to signal that the document was written.
	 */
	private static final String RESULT = "result";
	private static final String SUCCESS = "SUCCESS";

	private static final String OUTPUT_METADATA_FILE_PATH = "outputMetadataFilePath";
	private static final String SPEC = "spec";
	private static final String TITLE_ID = "titleId";
	
	/**
	 * The Transactional annotation is looked up reflectively on this same method and passed along;
	 * the transaction handling itself happens in handleMessageWithTransaction.
	 */
	@Override
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception 
	{
		// Runs the handler body inside the transaction advice.
		return (WorkflowMessage)handleMessageWithTransaction(this, message, TransactionEnforcer.aspectOf(), com.sysavio.watchpoint.contentmgmt.communication.handlers.GenerateMetadataMessageHandler.class.getDeclaredMethod("handleMessage", new Class[] {com.sysavio.workflow.message.WorkflowMessage.class}).getAnnotation(com.sysavio.cms.portal.util.transaction.Transactional.class), null );
	}
	
	/**
	 * The spec name is upper-cased to an enum constant name, so "mstv" selects Spec.MSTV. A name
	 * with no matching constant makes Spec.valueOf throw IllegalArgumentException before the null
	 * check in doHandleMessage is reached.
	 */
	protected ISpecHandler getSpecHandler(String spec)
	{
		return SpecHandlerFactory.getInstance(Spec.valueOf(spec.toUpperCase()));
	}
	
	private void saveXMLDocument(Document document, File xmlFile) throws MessageHandlerException 
	{
		OutputStream outputStream = null;
		
		try
		{
			// Save changes to the XML document
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			
			// Indent the output.
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        // Sets four spaces per indent level through the xml.apache.org output property
	        // understood by the JDK's default transformer.
	        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			
			// Preserve the encoding, if specified
			String xmlEncoding = document.getXmlEncoding();
			// Without an encoding in the source document's declaration, the transformer's default
			// output encoding is used.
			if ( xmlEncoding != null ) 
			{
				transformer.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
			}
			
			outputStream = new FileOutputStream(xmlFile);
			transformer.transform(new DOMSource(document), new StreamResult(outputStream));
		}
		catch( Exception e )
		{
			String message = "Failed to write XML document to file: " + xmlFile;
			// Any failure, from transformer setup to the write itself, is reported as ERR-001
			// naming the target file.
			throw new MessageHandlerException("ERR-001", message, e);
		}
		finally
		{
			if ( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch( Exception ex )
				{
					String message = "Failed to close the output stream for the file: " + xmlFile;
					// An exception thrown here from the finally block replaces any exception
					// already propagating from the try block.
					throw new MessageHandlerException("ERR-001", message, ex);
				}
			}
		}
	}
	
	/**
	 * Static, so the transaction wrapper passes the handler instance in explicitly; getSpecHandler
	 * and saveXMLDocument are reached through that instance.
	 */
	private static final WorkflowMessage doHandleMessage(GenerateMetadataMessageHandler handler, WorkflowMessage message) throws Exception 
	{
		// All required parameters, if any fail validation an exception is thrown.
		Util.validateRequired(message, TITLE_ID, SPEC, OUTPUT_METADATA_FILE_PATH);
		
		Long titleId = Util.getLongValue(message, TITLE_ID);

		// Look up the Title Persistence Service using the service registry
		// so it can be used to access the Title properties.
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitlePersistenceService service = registry
				.lookup(ITitlePersistenceService.class);

		Title title = null;

		try 
		{
			// Any persistence error is wrapped as ERR-003 with the cause's message appended.
			title = service.get(titleId);
		} catch (Exception e) {
			String msg = "Failed to read the Title from the persistence service, error: "
					+ e.getMessage();
			throw new MessageHandlerException("ERR-003", msg, e);
		}

		if (title == null) 
		{
			String msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003", msg);
		}

		Asset groupAsset = title.getAsset();
		
		if (groupAsset == null) 
		{
			String msg = "Did not get a group object for a given title.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		String spec = Util.getStringValueTrimmed(message, SPEC);
		
		ISpecHandler specHandler = handler.getSpecHandler(spec);
		
		if (specHandler == null) 
		{
			String msg = "Did not get a spec handler for a given spec.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		IIdentifier id = specHandler.extractId(groupAsset);
		
		// When the identifier is incomplete, each key whose value is null or empty is collected
		// into a comma-separated list. For values {a="", b="x", c=null} the message lists "a, c"
		// in the map's iteration order; keys absent from the map are not listed.
		if (!id.isValidIdentifier()) {
			
			Map map = id.getSpecIdentifiers();
			String missingIdentifiers = "";
			for (Object key : map.keySet()) {
				String value = (String) map.get((String) key);
				if (value == null || value.equals("")) 
				{
					if (missingIdentifiers.length() == 0)
					{
						missingIdentifiers = (String) key;
					} 
					else 
					{
						missingIdentifiers += ", " + (String) key;
					}
				}
			}
			
			String errorMessage = "Title [id=" + title.getId() + "] has no value specified for the following path(s): " + missingIdentifiers;
			
			throw new MessageHandlerException("ERR-001", errorMessage);
		}
		
		// The spec handler builds the metadata document from the identifier. It is then written to
		// the trimmed output path, and FileOutputStream replaces any existing file there.
		Document doc = specHandler.get(id);
		
		String outputMetadataFilePath = Util.getStringValueTrimmed(message, OUTPUT_METADATA_FILE_PATH);

		File outputFile = new File(outputMetadataFilePath);

		// Write to the file.
		handler.saveXMLDocument(doc, outputFile);
		

		// Build the response message.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		response.putValue(RESULT, SUCCESS);

		return response;
	}

	/**
	 * Joins an active transaction by calling doHandleMessage directly, leaving commit and rollback
	 * to that transaction's owner. Otherwise it begins a transaction, commits on success, and on
	 * any exception logs, attempts a rollback and rethrows the original exception. A failed JNDI
	 * lookup of the TransactionManager is rethrown wrapped in a RuntimeException.
	 */
	private static final Object handleMessageWithTransaction(GenerateMetadataMessageHandler handler, WorkflowMessage message, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure ) throws Exception
	{
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		
		try
		{	
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (transactionManager.getTransaction() == null);
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		
		// Join the caller's transaction if one is already active.
		if(isTransactionOwner == false)
		{	 
			return doHandleMessage(handler, message);
		}
	
		try 
		{
			transactionManager.begin();
			
			Object object =  doHandleMessage(handler, message);		
			// If commit itself throws, control also reaches the rollback below.
			transactionManager.commit();

			return object;			
		}
		catch(Exception e)
		{
			Logger.getLogger(TransactionEnforcer.class).error("Transaction Rollback", e);
			
			try
			{
				transactionManager.rollback();
			}
			catch(Exception e1)
			{
				// A rollback failure is only logged, so the exception from the work is the one
				// rethrown.
				Logger.getLogger(TransactionEnforcer.class).error("Exception rolling back the transaction", e1);
			}
			throw e;
		}
	}

}
