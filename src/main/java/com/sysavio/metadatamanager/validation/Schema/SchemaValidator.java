/*
 * Each call to validate reads the schema resource again, compiles it with the JDK's default
 * SchemaFactory and validates the DOM document in one pass. All findings go into a list rather
 * than stopping the run: warnings are dropped, and errors and fatal errors pass through add. Any
 * other failure, including a missing schema resource, becomes a single entry with an empty
 * location and the exception's message.
 */
package com.sysavio.metadatamanager.validation.Schema;

import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Validates a document against an XML schema of the class path (a specification's schema) and
 * reports every violation as a ValidationError with code XSD, the line:column as location and the
 * parser's message as information.
 */
public class SchemaValidator implements IValidator {

	private static final String ERROR_CODE = "XSD";

	private final String name;
	private final String schemaResource;

	public SchemaValidator(String name, String schemaResource) {
		this.name = name;
		this.schemaResource = schemaResource;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<ValidationError> validate(Document doc) {
		final List<ValidationError> errors = new ArrayList<ValidationError>();
		try {
			// Class.getResourceAsStream reads a path without a leading slash relative to this
			// class's package, so the slash is added to resolve from the class-path root, for
			// example "xsd/a.xsd" becomes "/xsd/a.xsd".
			InputStream stream = SchemaValidator.class.getResourceAsStream(
					schemaResource.startsWith("/") ? schemaResource : "/" + schemaResource);
			if (stream == null) {
				// The generic catch below turns this into an error entry, so a missing schema is
				// reported as one XSD error and is not thrown to the caller.
				throw new IllegalStateException("Missing schema " + schemaResource);
			}
			SchemaFactory factory = SchemaFactory.newDefaultInstance();
			Schema schema;
			try {
				schema = factory.newSchema(new StreamSource(stream));
			} finally {
				// Closes the stream once newSchema has read it, even when the schema fails to
				// compile.
				stream.close();
			}
			Validator validator = schema.newValidator();
			// The handler records each problem and does not throw, so validation carries on and
			// reports every violation, not only the first.
			validator.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) {
					add(errors, e);
				}

				public void fatalError(SAXParseException e) {
					add(errors, e);
				}
			});
			validator.validate(new DOMSource(doc));
		} catch (SAXParseException e) {
			add(errors, e);
		} catch (Exception e) {
			// String.valueOf makes a null exception message the text "null", so the info list
			// never holds null.
			errors.add(new ValidationError(ERROR_CODE, "", Collections.<String> emptyList(),
					Collections.singletonList(String.valueOf(e.getMessage()))));
		}
		return errors;
	}

	private static void add(List<ValidationError> errors, SAXParseException e) {
		// The location is line:column, for example "12:5". It is "-1:-1" when the parser has no
		// position.
		errors.add(new ValidationError(ERROR_CODE, e.getLineNumber() + ":" + e.getColumnNumber(),
				Collections.<String> emptyList(), Collections.singletonList(e.getMessage())));
	}
}
