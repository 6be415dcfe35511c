package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;

import java.util.List;

/**
 * Asynchronous version of the ITitleViewService interface.  This is the interface used by GWT to access the
 * remote service defined in <code>ITitleViewService</code>.
 */
public interface ITitleViewServiceAsync {
    
    /**
     * Gets the names of all specifications that can be used to create titles.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>List<String></code> the list of specification names.
     */
    void getSpecificationNames(AsyncCallback<List<String>> callback);

    /**
     * Creates a new title.
     * @param metadata metadata used to create new title.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>UITitle</code> the newly created metadata, with ids
     */
    void createTitle(UITitle metadata, AsyncCallback<UITitle> callback);

    /**
     * Creates a new title in the draft state.
     * @param metadata metadata used to create new title.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>UITitle</code> the newly created metadata, with ids
     */
    void createTitleAsDraft(UITitle metadata, AsyncCallback<UITitle> callback);

    /**
     * Updates existing metadata values.
     * @param metadata metadata to be updated.
     * @param titleId the database identifier of the title to update.
     * @param specificationName abstract specification name (e.g. PCTV)
     * @param metadataName metadata name (e.g. Standard)
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>UITitle</code> the updated metadata object.
     */
    void updateTitleMetadata(UITitle metadata, Long titleId, String specificationName,
    		String metadataName,
    		AsyncCallback<UITitle> callback);

    /**
     * Updates existing metadata values, marks the metadata state as Draft.
     * @param metadata metadata to be updated, containing the concrete specification
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>UITitle</code> the updated metadata object.
     */
    void updateTitleMetadataAsDraft(UITitle metadata, AsyncCallback<UITitle> callback);
    
    /**
     * Gets the Title wrapper object that contains the current version of the last metadata saved for the Title.
     * @param titleId database identifier of the Title object.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>UITitleMetadata</code> the most recent metadata saved.
     */
    void getTitleMetadata(Long titleId, AsyncCallback<UITitleMetadata> callback);

    /**
     * Gets the Title history, containing basic information about all metadata versions.
     * @param titleId database identifier of the Title object.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>UITitleHistory</code> history of all metadata version for the given Title object.
     */
    void getTitleHistory(Long titleId, AsyncCallback<UITitleHistory> callback);

    /**
     * Gets the Title wrapper object that contains the latest version of the metadata for the Title,
     * based on a given Concrete Specification name.
     * @param titleId database identifier of the Title object.
     * @param specificationName name of the concrete specification.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>UITitleMetadata</code> the most recent metadata saved, using the given specification.
     */
    void getTitleMetadata(Long titleId, String specificationName, AsyncCallback<UITitleMetadata> callback);

    /**
     * Updates the status of the latest title to an older version.
     * @param titleId the database identifier of the title.
     * @param version metadata version to roll back to.
     * @param callback used to receive the completion of the asynchronous request.
     */
    void rollbackTitle(Long titleId, String version, AsyncCallback<?> callback);

    /**
     * Updates the status of the latest title to an older version, and sets
     * the title's state to 'Draft'
     * @param titleId the database identifier of the title.
     * @param version metadata version to roll back to.
     * @param callback used to receive the completion of the asynchronous request.
     */
    void rollbackTitleAsDraft(Long titleId, String version, AsyncCallback<?> callback);

    /**
     * Applies the given metadata to the given metadata specification, and returns
     * an xml document containing the preview.
     * @param metadata metadata to use in preview.
     * @param specificationName name of the specification to transform the metadata into a preview.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>String</code> the xml document for the title.
     */
    void previewTitle(UITitle metadata, String specificationName, AsyncCallback<String> callback);

    /**
     * Returns a list of file paths that an asset is allowed to reference.
     * @param callback used to receive the results of the asynchronous request of type:
     *          <code>List<UIAssetFilePath></code> list of file paths.
     */
	void getAvailableFilePaths(AsyncCallback<List<UIAssetFilePath>> callback);

	/**
	 * Sends a notification to the CMS Validator that an asset has been left blank.
	 * @param titleId the database ID of the title.
	 * @param assetId the database ID of the asset that was blanked out, or null if the asset has not been created yet.
	 * @param userId the database ID of the user who originated the action.
	 */
	void sendSelectAssetNotification(Long titleId, Long assetId, Long userId, AsyncCallback<?> callback);

	/**
	 * Sends a confirmation to the CMS Validator that the client has successfully validated the input data.
	 * @param titleId the database ID of the title.
	 */
	void sendValidationSuccessConfirmation(Long titleId, AsyncCallback<?> callback);
}
