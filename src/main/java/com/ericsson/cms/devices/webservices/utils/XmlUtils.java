package com.ericsson.cms.devices.webservices.utils;

import com.ericsson.cms.content.util.ContentServerUtil;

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
        save(document, new File(filePath), DEFAULT_ENCODING, null);
    }

    /**
     * Writes the document to the content server's file (ContentServerUtil), where the DTD that it
     * names is written beside it.
     */
    public static void saveXMLDocument(Document document, String filePath, String encoding, String systemDtd)
            throws TransformerException {
        save(document, ContentServerUtil.toLocalPath(filePath).toFile(), encoding, systemDtd);
    }

    /**
     * Writes the document, indented, in the given encoding; with a DTD name the file declares it
     * as its system DOCTYPE.
     */
    private static void save(Document document, File file, String encoding, String systemDtd)
            throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        if (systemDtd != null) {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemDtd);
        }
        transformer.transform(new DOMSource(document), new StreamResult(file));
    }
}
