package com.sysavio.content.contentclass.jaxb;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the XML form of content class metadata:
 *
 * <pre>
 * &lt;metadata&gt;
 *   &lt;asset path="/Assets/Package" min="1" max="1" batchMin="1" batchMax="1" hideFileView="false" requiresFile="false" disabled="false"&gt;
 *     &lt;field path="/Fields/Title" disabled="false" locked="false" attribute="false" required="true" includeInBatch="false"
 *            autofillable="false" hideInUIOnly="false" fieldType="TEXT_BOX" min="0" max="1" autofillProvider="" displayPattern=""&gt;
 *       &lt;defaultValue&gt;...&lt;/defaultValue&gt;
 *       &lt;option value="HD"&gt;High definition&lt;/option&gt;
 *       &lt;disabledOptionKey&gt;SD&lt;/disabledOptionKey&gt;
 *     &lt;/field&gt;
 *   &lt;/asset&gt;
 * &lt;/metadata&gt;
 * </pre>
 *
 * Attributes that are left out keep the defaults of {@link ContentClassAsset} and {@link ContentClassField}.
 */
public class ContentClassJaxbService {

	public ContentClassMetadata unmarshalContentClassMetadata(Reader reader) throws ContentClassPersistenceException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(reader));
		} catch (Exception e) {
			throw new ContentClassPersistenceException("Could not read the content class metadata", e);
		}
		Element root = document.getDocumentElement();
		if (!"metadata".equals(root.getNodeName())) {
			throw new ContentClassPersistenceException("Expected <metadata>, got <" + root.getNodeName() + ">");
		}
		ContentClassMetadata metadata = new ContentClassMetadata();
		for (Element xmlAsset : children(root, "asset")) {
			metadata.addAsset(readAsset(xmlAsset));
		}
		return metadata;
	}

	private ContentClassAsset readAsset(Element xmlAsset) {
		ContentClassAsset asset = new ContentClassAsset(xmlAsset.getAttribute("path"));
		asset.setMin(intAttribute(xmlAsset, "min"));
		asset.setMax(intAttribute(xmlAsset, "max"));
		asset.setBatchMin(intAttribute(xmlAsset, "batchMin"));
		asset.setBatchMax(intAttribute(xmlAsset, "batchMax"));
		asset.setHideFileView(booleanAttribute(xmlAsset, "hideFileView"));
		asset.setRequiresFile(booleanAttribute(xmlAsset, "requiresFile"));
		asset.setDisabled(booleanAttribute(xmlAsset, "disabled"));
		for (Element xmlField : children(xmlAsset, "field")) {
			// The file lists parent fields itself, so none are added here.
			asset.addField(readField(xmlField), false);
		}
		return asset;
	}

	private ContentClassField readField(Element xmlField) {
		ContentClassField field = new ContentClassField(xmlField.getAttribute("path"));
		field.setDisabled(booleanAttribute(xmlField, "disabled"));
		field.setLocked(booleanAttribute(xmlField, "locked"));
		field.setAttribute(booleanAttribute(xmlField, "attribute"));
		field.setRequired(booleanAttribute(xmlField, "required"));
		field.setIncludeInBatch(booleanAttribute(xmlField, "includeInBatch"));
		field.setAutofillable(booleanAttribute(xmlField, "autofillable"));
		field.setHideInUIOnly(booleanAttribute(xmlField, "hideInUIOnly"));
		field.setMin(intAttribute(xmlField, "min"));
		field.setMax(intAttribute(xmlField, "max"));
		if (xmlField.hasAttribute("fieldType")) {
			field.setFieldType(ContentClassField.FieldType.valueOf(xmlField.getAttribute("fieldType")));
		}
		if (xmlField.hasAttribute("autofillProvider")) {
			field.setAutofillProvider(xmlField.getAttribute("autofillProvider"));
		}
		if (xmlField.hasAttribute("displayPattern")) {
			field.setDisplayPattern(xmlField.getAttribute("displayPattern"));
		}
		for (Element defaultValue : children(xmlField, "defaultValue")) {
			field.setDefaultValue(defaultValue.getTextContent());
		}
		for (Element option : children(xmlField, "option")) {
			field.addOption(new ContentClassOption(option.getAttribute("value"), option.getTextContent()));
		}
		for (Element key : children(xmlField, "disabledOptionKey")) {
			field.addDisabledOptionKey(key.getTextContent());
		}
		return field;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static Integer intAttribute(Element element, String name) {
		return element.hasAttribute(name) ? Integer.valueOf(element.getAttribute(name).trim()) : null;
	}

	private static Boolean booleanAttribute(Element element, String name) {
		return element.hasAttribute(name) ? Boolean.valueOf(element.getAttribute(name).trim()) : null;
	}
}
