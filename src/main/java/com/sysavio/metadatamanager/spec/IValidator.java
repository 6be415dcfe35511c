package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.validation.ValidationError;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Validates a document against a named rule set.
 */
public interface IValidator {

	String getName();

	/**
	 * @return the errors found; empty when the document is valid
	 */
	List<ValidationError> validate(Document doc);
}
