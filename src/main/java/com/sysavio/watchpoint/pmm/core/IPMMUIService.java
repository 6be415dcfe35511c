package com.sysavio.watchpoint.pmm.core;

import java.util.List;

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
    /** As createTitle, for a title filled from the metadata enhancement request of the key. */
    public SaveResult createTitle(Title title, String sourceId, String panel, String userId, String meRequestKey) throws TitleValidationException;
    public SaveResult updateTitleMetadata(Title title, Long version, String updateRoot, String sourceId, String source, String username, String transactionId)
            throws TitleValidationException;
    /** As updateTitleMetadata, for a title filled from the metadata enhancement request of the key. */
    public SaveResult updateTitleMetadata(Title title, Long version, String updateRoot, String sourceId, String source, String username, String transactionId,
            String meRequestKey) throws TitleValidationException;

    /**
     * Merges the metadata of the updates into each title of the ids and saves it: with
     * currentStatus each title keeps its status (a draft stays a draft), else it takes the status
     * of the updates.
     */
    public void batchUpdateTitleMetadata(Title updates, List<Long> titleIds, boolean currentStatus, String sourceComponentName,
            String sourceEntityName, String sourceId) throws TitleValidationException;

    /**
     * Recreates each unique asset-key index that no longer indexes the identifier paths of its
     * metadata plugin.
     */
    public MetadataSpecIdSyncResult syncAllMetadataSpecIdIndexWithPlugins();
    
    /**
     * Unlike createTitle, this returns the Title itself, so no validation messages travel back
     * with a draft save.
     */
    public Title createTitleAsDraft(Title title, String sourceId, String panel, String userId) throws TitleValidationException;
    public Title updateTitleMetadataAsDraft(Title title, String updateRoot, String sourceId, String username) throws TitleValidationException;
}
