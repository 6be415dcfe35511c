/*
 * Turns a DOM document into a string by running an identity transform from the default
 * TransformerFactory into a StringWriter, keeping no state between calls.
 */
package com.sysavio.metadatamanager.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML helpers of the metadata store.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * @return the document as XML text (UTF-8, without XML declaration)
	 */
	public static String serialize(Document document) {
		try {
			// A new factory and transformer are made on each call, so no transformer is shared
			// between threads.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException("The document cannot be serialized", e);
		}
	}
}
