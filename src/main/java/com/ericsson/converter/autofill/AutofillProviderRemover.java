package com.ericsson.converter.autofill;

import com.ericsson.converter.spec.DomUtil;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a copy of a specification without its autofillProviders elements, whose providers
 * SpecParser has read and AutofillProviderService has stored as settings.
 */
public class AutofillProviderRemover {

	private AutofillProviderRemover() {
	}

	public static void removeFromSpec(File inputSpecFile, File outputSpecFile) throws Exception {
		Document document = DomUtil.readDocument(inputSpecFile.getAbsolutePath());
		NodeList lists = document.getElementsByTagName("autofillProviders");
		// The node list is live: removing a node shortens it.
		while (lists.getLength() > 0) {
			Node list = lists.item(0);
			list.getParentNode().removeChild(list);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(outputSpecFile));
	}
}
