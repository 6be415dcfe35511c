/*
 * Builds a JAXB context from the given context path, unmarshals the stream and returns the title
 * list held in the root element.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class FileDefinitionParserXML
{
	@SuppressWarnings("unchecked")
	public static JaxbTitleListType parseXML(String packageContext, InputStream filePath) throws JAXBException {

		JaxbTitleListType titleType = null;

		JAXBContext jaxbContext = null;
		Unmarshaller unmarshaller = null;

		jaxbContext = JAXBContext.newInstance(packageContext);
		unmarshaller = jaxbContext.createUnmarshaller();

		Object o = unmarshaller.unmarshal(filePath);
		// The root must unmarshal to a JAXBElement wrapping JaxbTitleListType, or this cast throws
		// ClassCastException.
		titleType = ((JAXBElement<JaxbTitleListType>) o).getValue();

		return titleType;
	}

}
