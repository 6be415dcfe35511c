/*
 * XPath helpers for DOM documents in which only the prefix tns is bound. extractFields evaluates
 * each value of a name-to-XPath map and collects the text of every match under that name. getValue
 * returns the text of the first match, or "". borrowDocumentBuilder hands each thread its own
 * reused, reset builder with external entities and external DTD loading off.
 * createTransformerFactory loads Saxon through a given class loader.
 */
package com.sysavio.metadatamanager.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {
	
	/**
	 * Only tns resolves to a namespace, so any other prefix in an expression is unbound. The
	 * reverse lookups return null.
	 */
	private static NamespaceContext ctx = new NamespaceContext() {

		public String getNamespaceURI(String prefix) {
            String uri;
            if (prefix.equals("tns"))
                uri = "http://www.sysavio.com/TTVSchema";
            else
                uri = null;
            return uri;
		}

		public Iterator getPrefixes(String val) {
			return null;
		}

		public String getPrefix(String uri) {
			return null;
		}
    };
    
	/**
	 * Every key gets a list, which is empty when nothing matches. An invalid expression aborts the
	 * whole call with a RuntimeException, and results gathered so far are lost.
	 */
	public static Map<String, List<String>> extractFields (Document source, Map<String, String> fields) {
		
		Iterator<Map.Entry<String, String>> iterator = fields.entrySet().iterator();
		Map<String, List<String>> extractedFields = new HashMap<String, List<String>> ();
		
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			List<String> values = new ArrayList<String>();
			
			XPath xPath = XPathFactory.newInstance().newXPath();
            xPath.setNamespaceContext(ctx);
            try {
				NodeList matchingNodes =  (NodeList) xPath.evaluate(entry.getValue(), source, XPathConstants.NODESET);
				for (int i=0;i<matchingNodes.getLength();i++) {
					// For an element, getTextContent joins the text of all its descendants. For an
					// attribute, it gives the attribute value.
					values.add(matchingNodes.item(i).getTextContent());
				}
			} catch (XPathExpressionException e) {
				throw new RuntimeException(e);
			}
            extractedFields.put(entry.getKey(), values);
		}
		
		return extractedFields;
	}
	
	public static String getValue (Document source, String fieldPath) {
				
		String matchingNode = "";
		XPath xPath = XPathFactory.newInstance().newXPath();
        xPath.setNamespaceContext(ctx);
        try {
			// NODE yields the first match in document order, or null, which is turned into "".
			Node n =  (Node) xPath.evaluate(fieldPath, source, XPathConstants.NODE);
			matchingNode = (n != null) ? n.getTextContent() : ""; 
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
        
        return matchingNode;
	}
	
	public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that tns-prefixed steps match elements in that
        // namespace. A parser that does not support one of the features below makes setFeature
        // throw ParserConfigurationException.
        dbf.setNamespaceAware(true);
        // Do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return dbf.newDocumentBuilder();
	}

	/**
	 * A DocumentBuilder is not safe to share between threads, so each thread lazily gets its own.
	 * A setup failure surfaces as IllegalStateException on that thread's first call.
	 */
	private static final ThreadLocal<DocumentBuilder> documentBuilders = new ThreadLocal<DocumentBuilder>() {
		@Override
		protected DocumentBuilder initialValue() {
			try {
				return createDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
	};

	/**
	 * @return the calling thread's own document builder (namespace aware, no external entities),
	 *         created on its first call
	 */
	public static DocumentBuilder borrowDocumentBuilder() {
		DocumentBuilder builder = documentBuilders.get();
		// reset clears settings left by the previous borrower, such as an error handler or entity
		// resolver, before the builder is reused.
		builder.reset();
		return builder;
	}

	/**
	 * @return a Saxon transformer factory loaded through the given class loader, so that
	 *         stylesheets of a specification plug-in resolve their resources there
	 */
	public static TransformerFactory createTransformerFactory(ClassLoader classLoader) {
		// If Saxon cannot be loaded through that loader, this throws
		// TransformerFactoryConfigurationError.
		return TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", classLoader);
	}
}
