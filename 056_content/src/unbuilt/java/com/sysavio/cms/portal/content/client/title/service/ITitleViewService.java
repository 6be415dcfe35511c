package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Client-side service interface for the title view service.
 * A version of the service interface is needed client-side to support GWT remote procedure calls.
 */
@RemoteServiceRelativePath("service/content/title/ITitleViewService")
public interface ITitleViewService extends RemoteService {
   
    /**
     * Gets the names of all specifications that can be used to create titles.
     * @return the list of specifications names.
     */
    List<String> getSpecificationNames() throws NeptuneException;

    /**
     * Creates a new title.
     * @param metatdata metadata used to create new title.
     * @return the newly created metadata, with ids
     */
    UITitle createTitle(UITitle metatdata) throws NeptuneException,
            TitleServiceException, TitleValidationUIException;

    /**
     * Creates a new title in the draft state.
     * @param metatdata metadata used to create new title.
     * @return the newly created metadata, with ids
     */
    UITitle createTitleAsDraft(UITitle metatdata) throws NeptuneException,
            TitleServiceException;

    /**
     * Updates existing metadata values.
     * @param metadata metadata to be updated.
     * @param titleId the database identifier of the title to update.
     * @param specificationName abstract specification name (e.g. PCTV)
     * @param metadataName metadata name (e.g. Standard)
     * @return the updated metadata object.
     */
    UITitle updateTitleMetadata(UITitle metadata, Long titleId,
            String specificationName, String metadataName)
        throws NeptuneException, TitleServiceException, TitleValidationUIException;

    /**
     * Updates existing metadata values, marks the metadata state as Draft.
     * @param metadata metadata to be updated, containing the concrete specification
     * @return the updated metadata object.
     */
    UITitle updateTitleMetadataAsDraft(UITitle metadata)
            throws NeptuneException, TitleServiceException;

    /**
     * Gets the Title wrapper object that contains the current version of the last metadata saved for the Title.
     * @param titleId database identifier of the Title object.
     * @return the most recent metadata saved.
     */
    UITitleMetadata getTitleMetadata(Long titleId)
        throws NeptuneException;

    /**
     * Gets the Title history, containing basic information about all metadata versions.
     * @param titleId database identifier of the Title object.
     * @return history of all metadata version for the given Title object.
     */
    UITitleHistory getTitleHistory(Long titleId)
        throws NeptuneException;

    /**
     * Gets the Title wrapper object that contains the latest version of the metadata for the Title,
     * based on a given Concrete Specification name.
     * @param titleId database identifier of the Title object.
     * @param specificationName name of the concrete specification.
     * @return the most recent metadata saved, using the given specification.
     */
    UITitleMetadata getTitleMetadata(Long titleId, String specificationName)
        throws NeptuneException, TitleServiceException;

    /**
     * Updates the status of the latest title to an older version.
     * @param titleId the identifier of the title.
     * @param version metadata version to roll back to.
     */
    void rollbackTitle(Long titleId, String version)
        throws NeptuneException, TitleValidationUIException, TitleServiceException;

    /**
     * Updates the status of the latest title to an older version, and sets
     * the title's state to 'Draft'
     * @param titleId the identifier of the title.
     * @param version metadata version to roll back to.
     */
    void rollbackTitleAsDraft(Long titleId, String version)
            throws NeptuneException, TitleServiceException;

    /**
     * Applies the given metadata to the given metadata specification, and returns
     * an xml document containing the preview.
     * @param metadata metadata to use in preview.
     * @param specificationName name of the specification to transform the metadata into a preview.
     * @return a string containing the xml document for the title.
     */
    String previewTitle(UITitle metadata, String specificationName)
        throws NeptuneException, TitlePreviewException;

    /**
     * Returns a list of file paths that an asset is allowed to reference.
     * @return a <code>List</code> of <code>UIAssetFilePath</code> objects.
     */
	List<UIAssetFilePath> getAvailableFilePaths()
            throws NeptuneException, TitleFileIOException;

	/**
	 * Sends a notification to the CMS Validator that an asset has been left blank.
	 * @param titleId the database ID of the title.
	 * @param assetId the database ID of the asset that was blanked out, or null if the asset has not been created yet.
	 * @param userId the database ID of the user who originated the action.
	 */
	void sendSelectAssetNotification(Long titleId, Long assetId, Long userId)
			throws NeptuneException;

	/**
	 * Sends a confirmation to the CMS Validator that the client has successfully validated the input data.
	 * @param titleId the database ID of the title.
	 */
	void sendValidationSuccessConfirmation(Long titleId)
			throws NeptuneException;
}
