/*
 * Answers a request for a title's files. It loads the title with its history, walks every
 * descendant file of the title's asset and replies with an ack whose listOfFiles value is the
 * comma-joined list of file URLs. handleMessage delegates to handleMessageWithTransaction, which
 * runs doHandleMessage in a new JTA transaction when none is active and otherwise inside the
 * caller's transaction. A failure to read the title, or a missing title or asset, is reported as
 * MessageHandlerException with ERR-003.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

public class GetAllFilesMessageHandler implements MessageHandler {

	/**
	 * Response key holding the URLs joined by commas with no spaces.
	 */
	private static final String LIST_OF_FILES = "listOfFiles";
	private static final String TITLE_ID = "titleId";
	
	/**
	 * Passes this method's own Transactional annotation, looked up reflectively, to the
	 * transaction wrapper along with this handler.
	 */
	@Override
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception 
	{
		// Runs the handler body inside the transaction advice.
		return (WorkflowMessage)handleMessageWithTransaction(this, message, TransactionEnforcer.aspectOf(), com.sysavio.watchpoint.contentmgmt.communication.handlers.GetAllFilesMessageHandler.class.getDeclaredMethod("handleMessage", new Class[] {com.sysavio.workflow.message.WorkflowMessage.class}).getAnnotation(com.sysavio.cms.portal.util.transaction.Transactional.class), null );
	}
	
	private static final WorkflowMessage doHandleMessage(GetAllFilesMessageHandler handler, WorkflowMessage message) throws Exception 
	{
		// All required parameters, if any fail validation an exception is thrown.
		Util.validateRequired(message, TITLE_ID);
		
		Long titleId = Util.getLongValue(message, TITLE_ID);
		
		// Look up the Title Persistence Service using the service registry
		// so it can be used to access the Title properties.
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitlePersistenceService service = registry
				.lookup(ITitlePersistenceService.class);
		
		Title title = null;
		
		try 
		{
			// The title is read together with its history; any error from the read is wrapped as
			// ERR-003 with the cause's message.
			title = service.getWithHistory(titleId);
		} catch (Exception e) {
			String msg = "Failed to read the Title, error: "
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
		
		// The first flag keeps a comma from appearing before the first URL. URLs a, null, b give
		// "a,b", and an asset with no files, or with only null URLs, gives an empty string.
		boolean first = true;
		StringBuilder listOfFiles = new StringBuilder();
		
		for(File file : groupAsset.getAllDescendantFiles())
		{
			// Files without a URL are skipped entirely, so they add neither an entry nor an extra
			// comma.
			if(file.getURL() == null) continue;
			
			if(!first)
			{
				listOfFiles.append(",");
			}
			else
			{
				first = false;
			}
            
			listOfFiles.append(file.getURL());
		}
		
		// Build the response message.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		response.putValue(LIST_OF_FILES, listOfFiles.toString());
					
		return response;
	}
	
	/**
	 * When a transaction is already active, the work runs in it and that transaction's owner
	 * decides commit or rollback. Otherwise this method begins a transaction, commits after
	 * doHandleMessage returns, and on any exception logs, tries to roll back and rethrows the
	 * original exception.
	 */
	private static final Object handleMessageWithTransaction(GetAllFilesMessageHandler handler, WorkflowMessage message, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure ) throws Exception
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
			// A failed JNDI lookup or transaction status check is rethrown unchecked, so the
			// handler never runs without knowing the transaction state.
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
				// Rollback errors are only logged, so the caller sees the exception that caused
				// the rollback.
				Logger.getLogger(TransactionEnforcer.class).error("Exception rolling back the transaction", e1);
			}
			throw e;
		}
	}
}
