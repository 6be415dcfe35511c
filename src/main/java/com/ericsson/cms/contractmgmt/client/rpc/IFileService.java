package com.ericsson.cms.contractmgmt.client.rpc;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The client side interface of the file RPC service.
 */
@RemoteServiceRelativePath("uploadFile")
public interface IFileService extends RemoteService
{

	/**
	 * Unlike deleteAttachment below, this declares NeptuneException, so the client's onFailure can
	 * receive that type. deleteAttachment failures arrive only as a generic GWT failure.
	 */
	UiDocument uploadAttachment(String filename, UiDocument document) throws NeptuneException;
	
	/**
	 * Delete an attachment.
	 * 
	 * @param documentId
	 * @param documentType
	 */
	Boolean deleteAttachment(Long documentId, UiDocumentType documentType);

}
