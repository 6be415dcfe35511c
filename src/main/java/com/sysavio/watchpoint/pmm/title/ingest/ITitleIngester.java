package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Service Interface for the title ingester.
 * 
 *
 */
public interface ITitleIngester extends Service {

     /**
     * Ingest a metadata path & object defined by the input parameters.
     * @param metadataFilePath to be processed
     * @param contentFilePath to be processed, can be null for unmapped content
     * @param providerId of the associated metadata / object paths.
     * @param actionSource which initiated the package ingest
     * @return a saved or updated title
     * @throws TitleIngestException
     * @throws TitleValidationException
     */
    ISavedTitle ingestMetadata(String metadataFilePath, String contentFilePath, String providerId, ITitleActionSource actionSource) throws TitleIngestException, TitleValidationException;

    /**
     * Ingest the selected package for the specified partner / provider id
     * @param contentPaths
     * @return the ingested title
     */
    ISavedTitle ingestPackage(String packageHint, String providerId, List<String> contentPaths, String metadataPath, String contentRoot, ITitleActionSource actionSource) throws TitleIngestException, TitleValidationException;

    /**
     * Trigger an event for the ingested title. Allowing the system to mark as treat the title as ingested.
     * @param titleId to be processed as ingested
     */
    void sendIngestedEvent(Long titleId);

     /**
     * Trigger an event for the ingested title. Allowing the system to mark as treat the title as ingested.
     * @param title to be processed as ingested
     */
    void sendIngestedEvent(Title title);
    
    /**
     * Validate a title for production state
     */
    List<TitleValidationMessage> validate(Title title);
    
}
