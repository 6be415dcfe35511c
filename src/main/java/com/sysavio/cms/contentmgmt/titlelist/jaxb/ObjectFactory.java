/*
 * Registry that JAXB uses to create each binding type in this package. It also declares the
 * unqualified titleListType root element and maps it to JaxbTitleListType.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	/**
	 * An empty namespace means the root element must appear without any namespace in the document.
	 */
	private final static QName _TitleListType_QNAME = new QName("", "titleListType");

	public ObjectFactory() {
	}

	public JaxbAssetMetadata createJaxbAssetMetadata() {
		return new JaxbAssetMetadata();
	}

	public JaxbField createJaxbField() {
		return new JaxbField();
	}

	public JaxbTitleListType createJaxbTitleListType() {
		return new JaxbTitleListType();
	}

	public JaxbListMetadata createJaxbListMetadata() {
		return new JaxbListMetadata();
	}


	public JaxbOptions createJaxbOptions() {
		return new JaxbOptions();
	}

	public JaxbOption createJaxbOption() {
		return new JaxbOption();
	}

	@XmlElementDecl(namespace = "", name = "titleListType")
	public JAXBElement<JaxbTitleListType> createTitleListType(JaxbTitleListType value) {
		return new JAXBElement<JaxbTitleListType>(_TitleListType_QNAME, JaxbTitleListType.class, null, value);
	}

}
