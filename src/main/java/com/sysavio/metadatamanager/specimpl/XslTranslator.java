/*
 * Translates DOM documents by applying an XSL stylesheet compiled with Saxon. The stylesheet is
 * compiled once, when its stream is set, and each translate call runs that compiled transformer
 * from the input DOM into a new empty document. The class loader must be set before the
 * stylesheet, because the resolver for resources the stylesheet references is built from it at
 * compile time. The plug-in constructor keeps that order.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.ericsson.cms.services.utils.ResourceResolver;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Default implementation for ITranslator.
 *
 */
public class XslTranslator implements ITranslator {
	
	private final Logger logger = Logger.getLogger(getClass());
	private InputStream xslStream;
	private Transformer transformer;
	private ClassLoader classLoader;

	public XslTranslator() {
	}

	/**
	 * The translator of a specification plug-in (conf.SpecificationBuilder): the stylesheet is the
	 * plug-in's resource xslPath, read through its class loader.
	 */
	public XslTranslator(ClassLoader classLoader, String xslPath) {
		setClassLoader(classLoader);
		// The stream can be closed right after setXslStream because the stylesheet is read and
		// compiled inside that call.
		final InputStream in = classLoader.getResourceAsStream(xslPath);
		try {
			setXslStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("Could not close stylesheet stream " + xslPath, e);
				}
			}
		}
	}


	@Override
	public void setXslStream(InputStream xslStream) {
		this.xslStream = xslStream;
		try {
			//Saxon resolves referenced resources through the configured class loader
			final TransformerFactory tf = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", this.getClass().getClassLoader());
			tf.setURIResolver(new ResourceResolver(classLoader));
	        transformer = tf.newTransformer(new StreamSource(this.xslStream));
		} catch (TransformerConfigurationException e) {
			// Configuration errors become unchecked exceptions, so a stylesheet that won't compile
			// fails at setup time, not during translate.
			throw new RuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.ITranslator#translate(org.w3c.dom.Document)
	 */
	@Override
	public Document translate(Document doc) throws TranslationException {
		logger.debug("In Translate");

		
		DocumentBuilder dBuilder;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			dBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		// Each call writes into a new document, so output from separate calls never shares a DOM
		// and the input document is not changed.
		Document docOut  = dBuilder.newDocument();
		DOMResult result = new DOMResult(docOut);
		try {
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException e) {
			// Transform failures are rethrown unchecked, not as the declared TranslationException.
			throw new RuntimeException(e);
		}
		
		return docOut;
	}

	@Override
	public void setClassLoader(ClassLoader loader) {
		this.classLoader = loader;
	}

}
