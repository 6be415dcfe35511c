/*
 * Reads a title-list definition from an XML stream into a JaxbTitleListType. It builds a JAXB
 * context from the given context path, wraps the stream in a StAX reader that does not resolve
 * external entities, unmarshals the stream and unwraps the resulting JAXBElement. A
 * reader-creation failure is rethrown as JAXBException, so callers handle one exception type.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import java.io.FileInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class FileDefinitionParserXML {
	public static JaxbTitleListType parseXML(String packageContext, FileInputStream filePath) throws JAXBException{
		JaxbTitleListType titleType = null;
		JAXBContext jaxbContext=null;
		Unmarshaller unmarshaller=null;
		// The context path must name the package that holds ObjectFactory, or the titleListType
		// root element is unknown and unmarshalling fails.
		jaxbContext = JAXBContext.newInstance(packageContext);
		unmarshaller = jaxbContext.createUnmarshaller();
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// external entities are never resolved while reading the definition
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader reader;
		try {
			// The stream is read here but not closed, so the caller keeps ownership of it.
			reader = inputFactory.createXMLStreamReader(filePath);
		} catch (XMLStreamException e) {
			throw new JAXBException(e);
		}
		final Object result = unmarshaller.unmarshal(reader);
		// The root type has no @XmlRootElement and is declared through ObjectFactory, so unmarshal
		// returns a JAXBElement; any other result would throw ClassCastException here.
		titleType = (JaxbTitleListType) ( (JAXBElement<JaxbTitleListType>)result ).getValue();
		return titleType;
	}
}
