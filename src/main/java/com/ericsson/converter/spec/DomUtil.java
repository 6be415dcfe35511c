package com.ericsson.converter.spec;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for reading old specification files.
 */
public class DomUtil {

	private DomUtil() {
	}

	public static Document readDocument(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new File(path));
	}

	/**
	 * @return the root element of the document
	 */
	public static Element getFirstChildElement(Document document) {
		return document.getDocumentElement();
	}

	/**
	 * @return the first child element of the given name (compared ignoring case), or null
	 */
	public static Element getFirstChildElement(String name, Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * @return the trimmed text of the first child element of the given name, or null when there is none
	 */
	public static String getFirstChildElementValue(String name, Element parent) {
		Element element = getFirstChildElement(name, parent);
		if (element == null) {
			return null;
		}
		return element.getTextContent().trim();
	}
}
