/*
 * Removes every file asset from one title and acknowledges the request. The handler checks and
 * reads titleId, loads the title for update, and removes each file returned by getAllFiles. It
 * then saves all the removals in a single call. A save rejected by title validation becomes a
 * RuntimeException. A title with no files is never saved but is still acknowledged.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collection;

/**
  * Handles an unregister all files message - unregisters all files from the title
  * 
  * <p>Request properties:</p>
  * <ul>
  *		<li><code>titleId</code> - the title ID, must be provided</li>
  *	</ul>
 */
public class UnregisterAllFilesMessageDispatcher extends AbstractMessageHandler
{	
  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
    throws Exception
  {
    validateRequired(requestMessage, "titleId");
	long titleId = Util.getLongValue(requestMessage, "titleId");
    
    ITitleManager titleManager = HandlerUtil.getTitleManager();
    
    Title title = HandlerUtil.getTitleForUpdate(titleId);
          
    Collection<File> files = title.getAllFiles();
    
    // Skipping the save when the collection is empty avoids writing an unchanged title. The
    // acknowledgement below is returned either way.
    if (files.size() > 0)
    {
      for (File file : files)
      {          
        title.removeAsset(file);
      }
      
      // The save is attributed to the action source derived from this request.
      ITitleActionSource actionSource = HandlerUtil.getActionSource(requestMessage);
      try
      {
        titleManager.save(title, actionSource);
      }
      catch (TitleValidationException e)
      {
        StringBuilder sb = new StringBuilder();
        sb.append("Failed to save the title after removing files because of validation errors. Error: ");
        sb.append(e.getMessage());
        
        // Keeping the validation exception as the cause preserves its details beyond the message
        // text.
        throw new RuntimeException(sb.toString(), e);
      }
    }
    
    return WorkflowMessageFactory.createAckMessage(requestMessage);
  }
}
