/*
 * Serializes a DOM node to XML text through an identity Transformer that writes into a string.
 */
package com.sysavio.workflow.adaptor.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * XML helpers of the adaptors.
 */
public final class XMLDocumentUtility {

    private XMLDocumentUtility() {
    }

    /** Writes a DOM node (a document, an element, a SOAP part) as XML text. */
    public static String convertToString(Node node) throws TransformerException {
        return convertToString(new DOMSource(node));
    }

    private static String convertToString(Source source) throws TransformerException {
        // newTransformer() with no stylesheet copies the source unchanged; each call creates its
        // own factory and transformer, so no Transformer is shared between calls.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // This sets the encoding named in the XML declaration; the StringWriter collects
        // characters, so no bytes are encoded here.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter writer = new StringWriter();
        transformer.transform(source, new StreamResult(writer));
        return writer.toString();
    }
}
