package com.sysavio.metadatamanager.customfield;

/**
 * Thrown by a custom-field delete callback to veto (before) or report a failure of (after) deleting a custom field or group.
 */
public class CustomFieldDeleteCallbackException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomFieldDeleteCallbackException(String message) {
		super(message);
	}
}
