/*
 * Converts content class definitions between their entity objects and an XML form, using the JDK
 * DOM API. Reading parses the input and checks the root element name, then goes down through
 * readCheckedMetadata, readMetadata, readAsset and readField; children() picks direct child
 * elements by name, and the int and boolean helpers turn absent attributes into null. Writing
 * builds a DOM tree through writeMetadata and writeField, with setAttribute skipping null values,
 * and then serializes the tree with an indenting Transformer. Failures in parsing, number or enum
 * conversion, or serialization reach the caller as ContentClassPersistenceException. The class has
 * no fields, so calls share no state.
 */
package com.sysavio.content.contentclass.jaxb;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ReferenceTitle;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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
 * A <code>&lt;referenceTitle&gt;</code> child of <code>&lt;metadata&gt;</code> names the allowed content
 * classes (<code>&lt;allowedContentClass name="..."/&gt;</code>).
 * <p>
 * The export of a content class wraps its metadata and that of its partners:
 * <code>&lt;contentClass name="" description="" version="" type="" specialUsage="" default=""&gt;&lt;metadata/&gt;
 * &lt;partner name="" providerId=""&gt;&lt;metadata/&gt;&lt;/partner&gt;&lt;/contentClass&gt;</code>.
 */
public class ContentClassJaxbService {

	/**
	 * Accepts only a document whose root is <metadata>, for example <contentClass> is rejected
	 * even though it contains metadata, and returns a fresh ContentClassMetadata built from that
	 * root.
	 */
	public ContentClassMetadata unmarshalContentClassMetadata(Reader reader) throws ContentClassPersistenceException {
		Element root = parse(reader).getDocumentElement();
		if (!"metadata".equals(root.getNodeName())) {
			throw new ContentClassPersistenceException("Expected <metadata>, got <" + root.getNodeName() + ">");
		}
		return readCheckedMetadata(root);
	}

	/**
	 * Reads a content class export; the partners it holds (content class and partner names set,
	 * no ids) are added to the given list when it is not null.
	 */
	public ContentClass unmarshalContentClass(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		// Parse errors are reported with the metadata message from parse(), even though this input
		// is a whole content class export.
		Element root = parse(new StringReader(xml)).getDocumentElement();
		if (!"contentClass".equals(root.getNodeName())) {
			throw new ContentClassPersistenceException("Expected <contentClass>, got <" + root.getNodeName() + ">");
		}
		ContentClass cc = new ContentClass();
		// DOM getAttribute returns an empty string for a missing attribute, so a nameless export
		// gives the name "" rather than null.
		cc.setName(root.getAttribute("name"));
		// Description and version become null when absent, which matches the writer leaving out
		// null values and keeps them null across a round trip.
		cc.setDescription(root.hasAttribute("description") ? root.getAttribute("description") : null);
		cc.setVersion(root.hasAttribute("version") ? root.getAttribute("version") : null);
		// parseBoolean is true only for "true" in any case; a missing, empty or other value gives
		// false without an error.
		cc.setDefault(Boolean.parseBoolean(root.getAttribute("default")));
		try {
			// valueOf needs the exact constant name, so "text" or a stray space fails and is
			// rethrown with the content class name in the message.
			if (root.hasAttribute("type")) {
				cc.setType(ContentClass.Type.valueOf(root.getAttribute("type")));
			}
			if (root.hasAttribute("specialUsage")) {
				cc.setSpecialUsage(ContentClass.SpecialUsage.valueOf(root.getAttribute("specialUsage")));
			}
		} catch (IllegalArgumentException e) {
			throw new ContentClassPersistenceException("Unknown content class type or usage in " + cc.getName(), e);
		}
		// Each <metadata> child overwrites the one before, so with several children the last one
		// wins; with none, setMetadata is never called.
		for (Element metadata : children(root, "metadata")) {
			cc.setMetadata(readCheckedMetadata(metadata));
		}
		// With a null list the <partner> elements are not read at all, so their contents are not
		// checked either.
		if (partners != null) {
			for (Element xmlPartner : children(root, "partner")) {
				ContentClassPartner partner = new ContentClassPartner();
				partner.setContentClassName(cc.getName());
				// The content class type has already been read above, so each partner copies the
				// final type; moving this loop before the type parsing would give partners a null
				// type.
				partner.setContentClassType(cc.getType());
				partner.setPartnerName(xmlPartner.getAttribute("name"));
				partner.setProviderId(xmlPartner.hasAttribute("providerId") ? xmlPartner.getAttribute("providerId") : null);
				for (Element metadata : children(xmlPartner, "metadata")) {
					partner.setMetadata(readCheckedMetadata(metadata));
				}
				// Partners are appended in document order, and entries already in the caller's
				// list are kept.
				partners.add(partner);
			}
		}
		return cc;
	}

	/**
	 * Writes a content class export; partners may be null.
	 */
	public String marshalContentClass(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		try {
			// The empty document comes from the same factory setup used for parsing, so a factory
			// that rejects the DOCTYPE feature also makes writing fail.
			Document document = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
			Element root = document.createElement("contentClass");
			document.appendChild(root);
			setAttribute(root, "name", cc.getName());
			setAttribute(root, "description", cc.getDescription());
			setAttribute(root, "version", cc.getVersion());
			// Enums are written with toString, which valueOf can read back only when it returns
			// the constant name.
			setAttribute(root, "type", cc.getType());
			setAttribute(root, "specialUsage", cc.getSpecialUsage());
			setAttribute(root, "default", cc.isDefault());
			writeMetadata(root, cc.getMetadata());
			if (partners != null) {
				for (ContentClassPartner partner : partners) {
					Element xmlPartner = document.createElement("partner");
					root.appendChild(xmlPartner);
					setAttribute(xmlPartner, "name", partner.getPartnerName());
					setAttribute(xmlPartner, "providerId", partner.getProviderId());
					writeMetadata(xmlPartner, partner.getMetadata());
				}
			}
			// The Transformer uses its default output settings apart from indentation.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			// Every exception in this block, including builder configuration and transform errors,
			// is wrapped with the content class name.
			throw new ContentClassPersistenceException("Could not write content class " + cc.getName(), e);
		}
	}

	/**
	 * A null metadata writes no <metadata> element, so reading the export back leaves that
	 * metadata unset.
	 */
	private void writeMetadata(Element parent, ContentClassMetadata metadata) {
		if (metadata == null) {
			return;
		}
		Document document = parent.getOwnerDocument();
		Element xmlMetadata = document.createElement("metadata");
		parent.appendChild(xmlMetadata);
		// A null asset list still writes an empty <metadata> element, which reads back as metadata
		// with no assets.
		if (metadata.getAssetList() != null) {
			for (ContentClassAsset asset : metadata.getAssetList()) {
				Element xmlAsset = document.createElement("asset");
				xmlMetadata.appendChild(xmlAsset);
				setAttribute(xmlAsset, "path", asset.getPath());
				setAttribute(xmlAsset, "min", asset.getMin());
				setAttribute(xmlAsset, "max", asset.getMax());
				setAttribute(xmlAsset, "batchMin", asset.getBatchMin());
				setAttribute(xmlAsset, "batchMax", asset.getBatchMax());
				setAttribute(xmlAsset, "hideFileView", asset.isHideFileView());
				setAttribute(xmlAsset, "requiresFile", asset.isRequiresFile());
				setAttribute(xmlAsset, "disabled", asset.isDisabled());
				if (asset.getFieldList() != null) {
					for (ContentClassField field : asset.getFieldList()) {
						xmlAsset.appendChild(writeField(document, field));
					}
				}
			}
		}
		ReferenceTitle referenceTitle = metadata.getReferenceTitle();
		if (referenceTitle != null) {
			Element xmlReference = document.createElement("referenceTitle");
			xmlMetadata.appendChild(xmlReference);
			// Only the name of each allowed content class is written, so on reading each one comes
			// back as a ContentClass with just its name set.
			for (ContentClass allowed : referenceTitle.getAllowedContentClasses()) {
				Element xmlAllowed = document.createElement("allowedContentClass");
				setAttribute(xmlAllowed, "name", allowed.getName());
				xmlReference.appendChild(xmlAllowed);
			}
		}
	}

	/**
	 * Returns a detached <field> element; the caller must append it to the asset element.
	 */
	private Element writeField(Document document, ContentClassField field) {
		Element xmlField = document.createElement("field");
		setAttribute(xmlField, "path", field.getPath());
		setAttribute(xmlField, "disabled", field.isDisabled());
		setAttribute(xmlField, "locked", field.isLocked());
		setAttribute(xmlField, "attribute", field.isAttribute());
		setAttribute(xmlField, "required", field.isRequired());
		// A null includeInBatch is left out, like every other null value, and reads back as null.
		setAttribute(xmlField, "includeInBatch", field.getIncludeInBatch());
		setAttribute(xmlField, "autofillable", field.isAutofillable());
		setAttribute(xmlField, "hideInUIOnly", field.hideInUIOnly());
		setAttribute(xmlField, "min", field.getMin());
		setAttribute(xmlField, "max", field.getMax());
		setAttribute(xmlField, "fieldType", field.getFieldType());
		setAttribute(xmlField, "autofillProvider", field.getAutofillProvider());
		setAttribute(xmlField, "displayPattern", field.getDisplayPattern());
		// An empty default value still writes an empty <defaultValue>, which reads back as "",
		// while null writes nothing.
		if (field.getDefaultValue() != null) {
			Element defaultValue = document.createElement("defaultValue");
			defaultValue.setTextContent(field.getDefaultValue());
			xmlField.appendChild(defaultValue);
		}
		if (field.getOptions() != null) {
			for (ContentClassOption option : field.getOptions()) {
				// Null entries in the option list are skipped, so the list read back can be
				// shorter than the one written.
				if (option == null) {
					continue;
				}
				Element xmlOption = document.createElement("option");
				setAttribute(xmlOption, "value", option.getValue());
				xmlOption.setTextContent(option.getDisplayName());
				xmlField.appendChild(xmlOption);
			}
		}
		if (field.getDisabledOptionKeys() != null) {
			for (String key : field.getDisabledOptionKeys()) {
				Element xmlKey = document.createElement("disabledOptionKey");
				xmlKey.setTextContent(key);
				xmlField.appendChild(xmlKey);
			}
		}
		return xmlField;
	}

	/**
	 * Leaving out null values lets the reader tell "not set" (attribute absent) from an empty
	 * string (attribute present but empty).
	 */
	private static void setAttribute(Element element, String name, Object value) {
		if (value != null) {
			element.setAttribute(name, value.toString());
		}
	}

	/**
	 * Enables secure processing and disallows DOCTYPE declarations, so any input with a DTD fails
	 * to parse; setFeature throws if the JDK parser does not support the feature name.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory;
	}

	/**
	 * Wraps I/O and parse errors alike; the reader is consumed but not closed here.
	 */
	private static Document parse(Reader reader) throws ContentClassPersistenceException {
		try {
			return newDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(reader));
		} catch (Exception e) {
			throw new ContentClassPersistenceException("Could not read the content class metadata", e);
		}
	}

	/**
	 * Catches IllegalArgumentException, which also covers NumberFormatException from intAttribute
	 * and unknown FieldType names, and turns it into the checked persistence exception.
	 */
	private ContentClassMetadata readCheckedMetadata(Element root) throws ContentClassPersistenceException {
		try {
			return readMetadata(root);
		} catch (IllegalArgumentException e) {
			throw new ContentClassPersistenceException("Invalid content class metadata", e);
		}
	}

	/**
	 * Assets are added in document order; for several <referenceTitle> children, the last one
	 * replaces the earlier ones.
	 */
	private ContentClassMetadata readMetadata(Element root) {
		ContentClassMetadata metadata = new ContentClassMetadata();
		for (Element xmlAsset : children(root, "asset")) {
			metadata.addAsset(readAsset(xmlAsset));
		}
		for (Element xmlReference : children(root, "referenceTitle")) {
			ReferenceTitle referenceTitle = new ReferenceTitle();
			for (Element xmlAllowed : children(xmlReference, "allowedContentClass")) {
				ContentClass allowed = new ContentClass();
				allowed.setName(xmlAllowed.getAttribute("name"));
				// Adds directly to the list returned by getAllowedContentClasses, so that list
				// must be non-null and mutable.
				referenceTitle.getAllowedContentClasses().add(allowed);
			}
			metadata.setReferenceTitle(referenceTitle);
		}
		return metadata;
	}

	private ContentClassAsset readAsset(Element xmlAsset) {
		// A missing path attribute gives the asset the path "".
		ContentClassAsset asset = new ContentClassAsset(xmlAsset.getAttribute("path"));
		// Numbers are trimmed before parsing, so " 3 " gives 3, while "3.0" or "" throws
		// NumberFormatException.
		asset.setMin(intAttribute(xmlAsset, "min"));
		asset.setMax(intAttribute(xmlAsset, "max"));
		asset.setBatchMin(intAttribute(xmlAsset, "batchMin"));
		asset.setBatchMax(intAttribute(xmlAsset, "batchMax"));
		// Boolean.valueOf gives false for any value other than "true" in any case, so a typo such
		// as "ture" silently becomes false.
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
		// An unknown or wrongly cased fieldType throws IllegalArgumentException and fails the
		// whole metadata read.
		if (xmlField.hasAttribute("fieldType")) {
			field.setFieldType(ContentClassField.FieldType.valueOf(xmlField.getAttribute("fieldType")));
		}
		// A present but empty attribute sets "", which is what the writer produces for an empty
		// non-null value.
		if (xmlField.hasAttribute("autofillProvider")) {
			field.setAutofillProvider(xmlField.getAttribute("autofillProvider"));
		}
		if (xmlField.hasAttribute("displayPattern")) {
			field.setDisplayPattern(xmlField.getAttribute("displayPattern"));
		}
		// getTextContent joins the text of all descendants; with several <defaultValue> elements,
		// the last one wins.
		for (Element defaultValue : children(xmlField, "defaultValue")) {
			field.setDefaultValue(defaultValue.getTextContent());
		}
		for (Element option : children(xmlField, "option")) {
			// A missing value attribute gives the option the value "", and the element text
			// becomes the display name.
			field.addOption(new ContentClassOption(option.getAttribute("value"), option.getTextContent()));
		}
		for (Element key : children(xmlField, "disabledOptionKey")) {
			field.addDisabledOptionKey(key.getTextContent());
		}
		return field;
	}

	/**
	 * Looks only at direct children, skipping text and comment nodes, and matches the full node
	 * name exactly, so a prefixed name such as x:asset does not match "asset".
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * Returns null when the attribute is absent but throws for a present empty value, since
	 * Integer.valueOf("") fails.
	 */
	private static Integer intAttribute(Element element, String name) {
		return element.hasAttribute(name) ? Integer.valueOf(element.getAttribute(name).trim()) : null;
	}

	/**
	 * Unlike parseBoolean at the content class level, this returns null when the attribute is
	 * absent, so the setter is called with null rather than false.
	 */
	private static Boolean booleanAttribute(Element element, String name) {
		return element.hasAttribute(name) ? Boolean.valueOf(element.getAttribute(name).trim()) : null;
	}
}
