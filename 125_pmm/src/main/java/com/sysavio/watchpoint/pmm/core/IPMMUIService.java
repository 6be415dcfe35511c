package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

/**
 * Creation and metadata update each come in two forms: the plain ones return a SaveResult, while
 * the draft ones return only the Title.
 */
public interface IPMMUIService extends Service
{
    public SaveResult createTitle(Title title, String sourceId, String panel, String userId) throws TitleValidationException;
    public SaveResult updateTitleMetadata(Title title, Long version, String updateRoot, String sourceId, String source, String username, String transactionId)
            throws TitleValidationException;
    
    /**
     * Unlike createTitle, this returns the Title itself, so no validation messages travel back
     * with a draft save.
     */
    public Title createTitleAsDraft(Title title, String sourceId, String panel, String userId) throws TitleValidationException;
    public Title updateTitleMetadataAsDraft(Title title, String updateRoot, String sourceId, String username) throws TitleValidationException;
}
