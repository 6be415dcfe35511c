package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.FieldBinder;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The field part of ECMF documents: parsable fields as the Fields tree of FieldBinder, and the
 * fields whose value does not fit their data type as UnparsableFields/UnparsableField elements
 * (attribute xpath, the raw value as text).
 */
public class ECMFFieldBinder extends FieldBinder {

	static final String UNPARSABLE_FIELDS = "UnparsableFields";
	static final String UNPARSABLE_FIELD = "UnparsableField";
	static final String XPATH = "xpath";

	/**
	 * ECMF fields carry no namespace: the TTV-namespace Fields tree of FieldBinder, copied by
	 * local name with its attributes and text.
	 */
	@Override
	public Document buildXml(List<Field> fields) {
		Document ttv = super.buildXml(fields);
		Document doc = XmlUtil.borrowDocumentBuilder().newDocument();
		doc.appendChild(unqualified(doc, ttv.getDocumentElement()));
		return doc;
	}

	private static Node unqualified(Document doc, Node node) {
		if (!(node instanceof Element)) {
			return doc.importNode(node, false);
		}
		Element source = (Element) node;
		String name = source.getLocalName() != null ? source.getLocalName() : source.getTagName();
		Element copy = doc.createElement(name.substring(name.indexOf(':') + 1));
		NamedNodeMap attributes = source.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			String attributeName = attribute.getNodeName();
			if (!attributeName.equals("xmlns") && !attributeName.startsWith("xmlns:") && !attributeName.startsWith("xsi:")) {
				copy.setAttribute(attribute.getLocalName() != null ? attribute.getLocalName() : attributeName,
						attribute.getNodeValue());
			}
		}
		NodeList children = source.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			copy.appendChild(unqualified(doc, children.item(i)));
		}
		return copy;
	}

	/**
	 * @return an UnparsableFields document, or null when there is no field
	 */
	public Document buildUnparsableFields(List<Field> fields) {
		if (fields == null || fields.isEmpty()) {
			return null;
		}
		Document doc = XmlUtil.borrowDocumentBuilder().newDocument();
		Element root = doc.createElement(UNPARSABLE_FIELDS);
		doc.appendChild(root);
		for (Field field : fields) {
			Element element = doc.createElement(UNPARSABLE_FIELD);
			element.setAttribute(XPATH, field.getTtvXPath());
			element.setTextContent(field.getValue());
			root.appendChild(element);
		}
		return doc;
	}

	/**
	 * @return the fields of an UnparsableFields element, marked unparsable
	 */
	public List<Field> extractUnparsableFields(Element unparsableFields) {
		List<Field> fields = new ArrayList<Field>();
		NodeList children = unparsableFields.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && UNPARSABLE_FIELD.equals(((Element) node).getTagName())) {
				Field field = new Field();
				field.setTtvXPath(((Element) node).getAttribute(XPATH));
				field.setValue(node.getTextContent());
				field.setParsable(Boolean.FALSE);
				fields.add(field);
			}
		}
		return fields;
	}
}
