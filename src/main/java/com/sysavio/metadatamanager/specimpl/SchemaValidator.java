/*
 * Validates DOM documents against one XSD bundled on the classpath, through a single shared
 * instance. A JAXP Validator is not safe to share across threads, so each thread lazily compiles
 * the schema and keeps its own Validator in a ThreadLocal. As a result, the schema resource is
 * read once per thread rather than once per call.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.io.InputStream;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;

/**
 * Singleton provider for validating generic documents.
 *
 *
 */
public class SchemaValidator {

	private static SchemaValidator instance = null;
    private static ValidatorThreadLocal validatorHolder = new ValidatorThreadLocal();
    private static String xsdResource = "/com/sysavio/metadatamanager/specimpl/ttv/schema/ECMFSpec.xsd";

	/**
	 * Provider for the singleton builder.
	 */
	public static synchronized SchemaValidator getInstance() {
		if (instance == null)
			instance = new SchemaValidator();
		return instance;
	}



	private SchemaValidator() {

	}

    private static class ValidatorThreadLocal extends ThreadLocal<Validator> {
        public ValidatorThreadLocal() {
            super();
        }

        @Override
        protected Validator initialValue() {
            try {
                SchemaFactory factory = SchemaFactory.newDefaultInstance();
                try (InputStream is = SchemaValidator.class.getResourceAsStream(xsdResource)) {
                    Schema schema = factory.newSchema(new StreamSource(is));
                    return schema.newValidator();
                }
            } catch(Exception ex){
                throw new RuntimeException(ex);
            }
        }
    }

	public boolean validate(Document xmlDoc) throws MetadataException {
		try {
            // DOM's getAttribute returns an empty string, not null, when the attribute is absent,
            // so the emptiness test is what decides whether anything is removed.
            String noNamespaceSchemaLoc = xmlDoc.getDocumentElement().getAttribute("xsi:noNamespaceSchemaLocation");
            if (noNamespaceSchemaLoc != null && !noNamespaceSchemaLoc.isEmpty()){
                // The attribute is taken off only for the validation call and put back afterwards.
                // The restore also runs when validate throws.
                xmlDoc.getDocumentElement().removeAttribute("xsi:noNamespaceSchemaLocation");
            }
            DOMSource src = new DOMSource(xmlDoc);
            Validator v = validatorHolder.get();
            try {
                v.validate(src);
            } finally {
                if (noNamespaceSchemaLoc != null && !noNamespaceSchemaLoc.isEmpty()){
                    xmlDoc.getDocumentElement().setAttribute("xsi:noNamespaceSchemaLocation", noNamespaceSchemaLoc);
                }
            }
            // Reaching this point means the document is valid; invalid content surfaces as the
            // validator's exception, wrapped below, so callers never receive false.
            return true;


		} catch (Exception ex) {
			throw new MetadataException(ex.getMessage(), ex);
		}
	}

}
