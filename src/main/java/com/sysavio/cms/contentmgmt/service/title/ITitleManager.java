/*
 * Declares a local EJB contract for creating titles and updating their metadata, one title at a
 * time or in a batch, either saved or as drafts. It also rolls a title back to a target version
 * and exposes a file repository and its unmapped files. The create, update and batch methods that
 * save declare JMSException, but the draft methods and rollbacks do not.
 */
package com.sysavio.cms.contentmgmt.service.title;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.ejb.Local;
import javax.jms.JMSException;

/**
 *
 * This interface represents a SessionBean interface for the handling of titles.
 *
 *
 */
@Local
public interface ITitleManager {

    SaveResult createTitle(Title parentTitle) throws TitleValidationException, JMSException;

    Title createTitleAsDraft(Title parentTitle) throws TitleValidationException;

    /**
     * Besides the title, the caller passes a parent id, a search id and a specification name, and
     * gets back a SaveResult instead of a Title.
     */
    SaveResult updateTitleMetadata(Title parentTitle, Long parentId, String searchId, String spec) throws TitleValidationException, JMSException;

    Title updateTitleMetadataAsDraft(Title draftTitle) throws TitleValidationException;

    void batchUpdateTitleMetadata(Title title, List<Long> titleIds, boolean autoPropagate) throws TitleValidationException, JMSException;

    Title rollbackTitle(Long id, String targetVersion) throws TitleValidationException;

    Title rollbackAndSaveAsDraft(Long id, String targetVersion) throws TitleValidationException;

    File getUnmappedFileRepository();

    List<File> getUnmappedFiles() throws IOException;
}
