package com.ericsson.cms.devices.webservices.utils;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes XML documents to files for the workflow.
 */
public final class XmlUtils {

    private static final String DEFAULT_ENCODING = "UTF-8";

    private XmlUtils() {
    }

    public static void saveXMLDocument(Document document, String filePath) throws TransformerException {
        saveXMLDocument(document, filePath, DEFAULT_ENCODING, null);
    }

    /**
     * Writes the document, indented, in the given encoding; with a DTD name the file declares it
     * as its system DOCTYPE.
     */
    public static void saveXMLDocument(Document document, String filePath, String encoding, String systemDtd)
            throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        if (systemDtd != null) {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemDtd);
        }
        transformer.transform(new DOMSource(document), new StreamResult(new File(filePath)));
    }
}
