/*
 * Looks up the schema as a resource relative to this class's package and parses it with the shared
 * document builder from XmlUtil.
 */
package com.sysavio.metadatamanager.specimpl.ttv.schema;

import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Loads the ECMF specification schema (ECMFSpec.xsd beside this class) as a document.
 */
public class SpecLoader {

	private static final String SPEC = "ECMFSpec.xsd";

	public Document getSpecAsDocument() throws Exception {
		InputStream stream = SpecLoader.class.getResourceAsStream(SPEC);
		if (stream == null) {
			// The message rebuilds the slash-separated classpath path that the relative lookup
			// tried.
			throw new IllegalStateException("Missing resource " + SpecLoader.class.getPackage().getName().replace('.', '/') + "/" + SPEC);
		}
		try {
			return XmlUtil.createDocumentBuilder().parse(stream);
		} finally {
			stream.close();
		}
	}
}
