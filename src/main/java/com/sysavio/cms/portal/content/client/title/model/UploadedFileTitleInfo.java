/*
 * Pairs a validation status flag with a list of validation messages for an uploaded file. Both are
 * set and read through plain accessors.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UploadedFileTitleInfo implements IsSerializable {

	/**
	 * Starts as an empty list, so callers can append messages without a null check. The setter
	 * stores the list it is given, which may be null.
	 */
	private List<UITitleValidationMessage> validationMessages = new ArrayList<UITitleValidationMessage>();
	/**
	 * Defaults to false until a setter changes it.
	 */
	private boolean validationStatus;

	public UploadedFileTitleInfo() {
	}

	public boolean getValidationStatus() {
		return validationStatus;
	}

	public void setValidationStatus(boolean validationStatus) {
		this.validationStatus = validationStatus;
	}

	public List<UITitleValidationMessage> getValidationMessages() {
		return validationMessages;
	}

	public void setValidationMessages(List<UITitleValidationMessage> validationMessages) {
		this.validationMessages = validationMessages;
	}
}
