/*
 * Holds the four values set in the constructor, with no setters. The lists are stored as given, so
 * a caller that keeps a reference to one can still change it.
 */
package com.sysavio.metadatamanager.validation;

import java.io.Serializable;
import java.util.List;

/**
 * One failed validation rule: its code, where in the document it failed, the fields concerned
 * and any further information.
 */
public class ValidationError implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final String errorLocation;
	private final List<String> errorFields;
	private final List<String> errorInfo;

	public ValidationError(String errorCode, String errorLocation, List<String> errorFields, List<String> errorInfo) {
		this.errorCode = errorCode;
		this.errorLocation = errorLocation;
		this.errorFields = errorFields;
		this.errorInfo = errorInfo;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorLocation() {
		return errorLocation;
	}

	public List<String> getErrorFields() {
		return errorFields;
	}

	public List<String> getErrorInfo() {
		return errorInfo;
	}

	@Override
	public String toString() {
		// Produces, for example, "ERR-02 at /a/b [title]", adding " [info]" only when there is
		// information. It calls isEmpty, so errorInfo must not be null.
		return errorCode + " at " + errorLocation + " " + errorFields + (errorInfo.isEmpty() ? "" : " " + errorInfo);
	}
}
