package com.sysavio.cms.contentmgmt.service.asset;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.AssociatedToTitleListException;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.ejb.Local;
import javax.jms.JMSException;

/**
 * Interface implemented by EJB offering methods for managing the lifecycle of
 * the {@link Title} object.
 * 
 */
@Local
public interface ITitleManager {

  /**
   * Get a title by ID.
   * 
   * @param id the ID of the title.
   * @return the Title or <code>null</code> if the title was not found.
   */
  public Title getTitle(Long id);

  /**
   * Get a Title by ID at a specific revision (only if that revision is committed).
   * 
   * @param id the ID of the title to get
   * @param revision the specific revision of the title to get
   * @return the Title or <code>null</code> if the title was not found.
   * @throws SearchException if there is an error returned from Solr
   */
  public Title getTitle(Long id, String revision) throws SearchException;

  /**
   * Create a new title.
   * 
   * @param title
   * @return a SaveResult representing the Title that was persisted, along with other info.
   * @throws TitleValidationException if there is any validation issue that prevents an asset from
   *         being created.
   * @throws JMSException if the JMS notification request to the indexer could not be sent.
   */
  public SaveResult createTitle(Title title) throws TitleValidationException, JMSException;

  /**
   * Save the given title as a draft.
   * 
   * @param t the title to save.
   * @return the title
   * @throws TitleValidationException if a validation issue prevents the title from being saved as a
   *         draft
   */
  public Title createTitleAsDraft(Title t) throws TitleValidationException;

  /**
   * Update a title with metadata.
   * 
   * @param t the Title that includes the metadata to update.
   * @param expectedId the ID that the title must have.
   * @param expectedRevision the revision that the title must have.
   * @param comment the comment to add with this save. Can be <code>null</code>.
   * @return a SaveResult representing the Title that was persisted, along with other info.
   * @throws TitleValidationException if there is any issue that prevents an asset from being
   *         updated.
   * @throws JMSException if the JMS notification request to the indexer could not be sent.
   */
  public SaveResult updateTitleMetadata(Title t, Long expectedId, String expectedRevision,
      String comment) throws TitleValidationException, JMSException;

  /**
   * Update a title with metadata as a draft version.
   * 
   * @param t the Title that includes the metadata to update.
   * @return the Title instance
   * @throws TitleValidationException if there is any issue that prevents an asset from being
   *         updated.
   */
  public Title updateTitleMetadataAsDraft(Title t) throws TitleValidationException;

  /**
   * Delete a title.
   * <p>
   * Throws an AssociatedToTitleListException if the user does not select the force delete option
   * and the title is present in a title list.
   * 
   * @param titleId The id of the title to delete.
   * @return true if the title was deleted
   * @throws AssociatedToTitleListException if the title was not deleted because it is in a title
   *         list and the delete was not forced
   */
  public boolean deleteTitle(Long titleId, boolean force) throws AssociatedToTitleListException;

  /**
   * Rollback a title to a previous revision. This will save the previous revision of a title.
   * 
   * @param id the ID of the title being rolled back.
   * @param revision the revision of the title that was rolled back
   * @return the updated title.
   * @throws SearchException if there is an exception thrown by Solr
   * @throws TitleValidationException if there is a validation issue while trying to rollback the
   *         title
   * @throws TranslationException if the old title could not be remapped to a new specification
   * @throws InvalidRevisionException if the revision given is the same as the current one, if the
   *         rolled back revision does not exist, or if the rolled back metadata is the same as the
   *         current
   */
  public Title rollbackTitle(Long id, String revision) throws MetadataException, SearchException,
      TranslationException, InvalidRevisionException, TitleValidationException;

  /**
   * Rollback a title to a previous version but save as draft.
   * 
   * @param titleId The ID of the title being rolled back
   * @param revision The revision the title is being rolled back to
   * @return the title after the rollback
   * @throws MetadataException if there is an error saving the title as a draft
   * @throws SearchException if there is an exception thrown by Solr
   * @throws TranslationException if the old title could not be remapped to the current
   *         specification
   * @throws InvalidRevisionException if the revision given is the same as the current one, if the
   *         rolled back revision does not exist
   * @throws TitleValidationException if the title does not pass validation even as a draft
   */
  public Title rollbackAndSaveAsDraft(Long titleId, String revision) throws MetadataException,
      SearchException, TranslationException, InvalidRevisionException, TitleValidationException;

  /**
   * Return the XML file used in a title's preview screen.
   * 
   * @param title The title being displayed
   * @param spec The title's specification (some titles might be in an old formats, so a conversion
   *        to the current format is required)
   * @return String containing the title preview in XML format
   * @throws TranslationException if the title has to be translated to fit the current title
   *         specification, and that translation is not possible.
   */
  public String previewTitle(Title title, Specification spec) throws TranslationException;

  /**
   * Get the folder where xmls that can't be be automatically associated to a title are saved.
   * 
   * @return the file representing the folder where unmapped xml are saved.
   */
  public File getUnmappedFileRepository();

  /**
   * Get a list of unmapped files.
   * 
   * @return the list of unmapped files.
   * @throws IOException
   */
  public List<File> getUnmappedFiles() throws IOException;
}
