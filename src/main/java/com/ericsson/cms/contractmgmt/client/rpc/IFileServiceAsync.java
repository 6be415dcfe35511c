package com.ericsson.cms.contractmgmt.client.rpc;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>IFileService</code>.
 */
public interface IFileServiceAsync
{
	/**
	 * Upload an attachment.
	 * 
	 * @param filename
	 * @param document
	 * @param callback
	 */
	void uploadAttachment(String filename, UiDocument document,
			AsyncCallback<UiDocument> callback);

	/**
	 * Delete an attachment.
	 * 
	 * @param documentId
	 * @param documentType
	 * @param callback
	 */
	void deleteAttachment(Long documentId, UiDocumentType documentType,	AsyncCallback<Boolean> callback);
	
}
