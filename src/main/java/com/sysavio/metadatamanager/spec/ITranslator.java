package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.TranslationException;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Translates a document between a specification and the TTV model.
 */
public interface ITranslator {

	Document translate(Document doc) throws TranslationException;

	void setClassLoader(ClassLoader loader);

	/**
	 * Sets and compiles the stylesheet that translates.
	 */
	void setXslStream(InputStream xslStream);
}
