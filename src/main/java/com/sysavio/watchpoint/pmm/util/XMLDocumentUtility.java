/*
 * Parses XML strings into namespace-aware DOM documents, and writes nodes to strings or files
 * through a default JAXP identity transformer whose XML declaration names the chosen encoding.
 * Parsing refuses any document that has a DOCTYPE.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads, prints and saves XML documents (namespace aware, no DTDs or outside entities).
 */
public final class XMLDocumentUtility {

    private XMLDocumentUtility() {
    }

    public static Document loadXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // With this feature the parse fails on any DOCTYPE declaration, so no DTD or entity
        // declared in one is read. A parser lacking the feature makes setFeature throw
        // ParserConfigurationException.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static String convertToString(Node node) throws Exception {
        return convertToString(node, "UTF-8");
    }

    /**
     * @param encoding the encoding named in the XML declaration
     */
    public static String convertToString(Node node, String encoding) throws Exception {
        StringWriter writer = new StringWriter();
        // A StringWriter takes characters, so here the encoding only sets the declaration text,
        // not the bytes.
        transform(node, new StreamResult(writer), encoding);
        return writer.toString();
    }

    public static void save(Document document, String filePath) throws Exception {
        // Writing to a File, the transformer encodes the bytes as UTF-8, which matches the
        // declaration.
        transform(document, new StreamResult(new File(filePath)), "UTF-8");
    }

    private static void transform(Node node, Result result, String encoding) throws Exception {
        // No indent property is set, so the output keeps the node's whitespace as it is.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.transform(new DOMSource(node), result);
    }
}
