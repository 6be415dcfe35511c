package com.sysavio.metadatamanager.util;

import com.ericsson.cms.services.utils.ResourceResolver;
import com.sysavio.metadatamanager.model.CustomField;
import com.sysavio.metadatamanager.model.Field;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldBinder {

	/** The logger.. */
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(FieldBinder.class);

	public static final String CUSTOMFIELD_NAME = "CustomField[@name=";
	public static final String CUSTOMFIELDS = "/tns:CustomFields";
	public static final String CUSTOMFIELD = "tns:CustomField";

	// We use a single DocumentBuilder internally, which is borrowed whenever
	// calling buildXml()
	private DocumentBuilder builder;

	// Namespace, schema and root element details used for the generated root
	// <Fields> element.
	private static final String FIELDS = "tns:Fields";
	private static final String XMLNS_TNS_NAME = "xmlns:tns";
	private static final String XMLNS_TNS_VALUE = "http://www.sysavio.com/TTVSchema";
	private static final String XMLNS_XSI_NAME = "xmlns:xsi";
	private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2000/XMLSchema-instance";
	private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";
	private static final String XSI_SCHEMA_LOCATION_VALUE = "http://www.sysavio.com/TTVSchema TTVSpec.xsd";

	private static final String XSLT = "com/sysavio/metadatamanager/util/xpath.xsl";

	// XSLT transformer for extracting XPaths from DOM. In order to use it, call
	// getTransformer, to ensure the Transformer has been reset.
	private static final ThreadLocal<Transformer> tf = new ThreadLocal<Transformer>() {
		@Override
		protected Transformer initialValue() {
			// One Transformer per thread, because a Transformer must not be used by several
			// threads at once. Each thread compiles the stylesheet on first use.
			InputStream is = FieldBinder.class.getClassLoader().getResourceAsStream(XSLT);

			try {
				TransformerFactory transformerFactory = XmlUtil.createTransformerFactory(FieldBinder.class.getClassLoader());

				// URIs referenced from inside the stylesheet are resolved through
				// ResourceResolver.
				transformerFactory.setURIResolver(new ResourceResolver());

				return transformerFactory.newTransformer(new StreamSource(is));
			}
			catch (TransformerConfigurationException e) {
				// Configuration failures surface unchecked from the first tf.get() on a thread.
				throw new RuntimeException(e);
			}
			catch (TransformerFactoryConfigurationError e) {
				throw new RuntimeException(e);
			}
			finally {
				if (is != null) {
					try {
						is.close();
					}
					catch (IOException e) {
						// Nothing more can be done with the stylesheet stream.
					}
				}
			}
		}
	};

	/**
	 * Builds an XML Document that corresponds to the given List of Fields.
	 *
	 * @param fields
	 *     a List of Field objects
	 *
	 * @return an XML Document
	 *
	 * @throws RuntimeException if no DocumentBuilder could be obtained
	 */
	public Document buildXml(List<Field> fields) {
		Document doc = null;

		try {
			builder = XmlUtil.borrowDocumentBuilder();

			doc = builder.newDocument();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Setup the root <Fields> element.
		Element root = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);

		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
		root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);

		doc.appendChild(root);

		// It ought to be possible to recreate the list of fields that
		// were used to build the original Document by calling extractXPaths() with
		// the resulting Document. We literally just move each Field into the
		// Document.
		XPathTranslator x = new XPathTranslator();

		for (Field newField : fields) {
			appendFieldToDocument(newField, root, x);
		}

		return doc;
	}

	/**
	 * Extracts the Fields described by the given Document.
	 *
	 * @param doc
	 *     a valid XML Document
	 *
	 * @return a List of Fields, or an empty List whenever the Document
	 *         is empty.
	 */
	public List<Field> extractXPaths(Document doc) {
		List<Field> fields = new ArrayList<Field>();

		StringWriter sw = new StringWriter();
		Result result = new StreamResult(sw);

		try {
			Transformer transformer = getTransformer();

			transformer.transform(new DOMSource(doc), result);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The stylesheet writes one entry per value as "indexedXPath==value", with entries
		// separated by this marker line.
		String[] xpaths = sw.toString().split("#ttv#ttv#ttv#ttv#\n");

		XPathTranslator x = new XPathTranslator();

		// CustomField entries are merged first, so each CustomField reaches the loop as one entry
		// instead of separate @name and @value entries.
		xpaths = handleCustomFieldXpaths(xpaths);

		for (String xpath : xpaths) {

			// An empty Document gives one empty entry, which holds no field.
			if (xpath.isEmpty()) {
				continue;
			}

			// We want to disregard /Fields['n']/@attribute,
			if (xpath.matches("/tns:Fields\\{[0-9]*\\}/@.*")) {
				continue;
			}

			Field field = new Field();

			// Split at '==' into the indexed XPath and the value; the
			// XPath is stored without its {n} indices.

			int equalSign = xpath.indexOf("==");

			// The first '==' separates XPath from value, so a value may itself contain '=='. Every
			// entry is expected to contain one.
			String indexedXPath = xpath.substring(0, equalSign);

			// Example: "/tns:Fields{1}/tns:Title{2}" is stored as "/tns:Fields/tns:Title".
			field.setTtvXPath(indexedXPath.replaceAll("\\{[0-9]*\\}", ""));
			field.setValue(xpath.substring(equalSign + 2));

			// Build a List containing each integer contained in
			// the original XPath - that is, the one with braces
			// and indexes.

			List<Integer> indices = new ArrayList<Integer>();

			// Example: "/tns:Fields{1}/tns:Title{2}" splits into "/tns:Fields", "1}/tns:Title" and
			// "2}", giving indices [1, 2]. The first piece has no '}' and adds nothing.
			String[] indexSplit = indexedXPath.split("\\{");

			for (String indexStr : indexSplit) {
				int bracket = indexStr.indexOf("}");

				if (bracket > -1) {
					indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
				}
			}

			field.setIndices(indices);

			x.translateTTVtoECMF(field);

			fields.add(field);
		}

		return fields;
	}

	/*
	 * Collects the @name and @value entries of each CustomField XPath into
	 * CustomField objects, sorted by their index, with per-name indices renumbered.
	 */
	public Collection<CustomField> getCustomFields(List<String> customFieldsXPaths) {
		Map<String, CustomField> customFields = new HashMap<String, CustomField>();

		for (String xpath : customFieldsXPaths) {
			// Only indexed CustomField elements take part; other entries under CustomFields are
			// dropped.
			if (!xpath.contains("CustomField{")) {
				continue;
			}

			String[] xpathSplit = xpath.split("==", 2);

			if (xpathSplit[0].endsWith("/@value")) {
				CustomField customField = getCustomField(customFields, xpathSplit[0], "@value");

				// If there is [CustomField]/@value only, then there will
				// be no value, of couse, but worse, there will be no '==' which
				// would set the array length to 1 instead of 2.

				String customFieldValue = (xpathSplit.length != 2 ? "" : xpathSplit[1]);

				customField.setValue(customFieldValue);
				continue;
			}

			if (xpathSplit[0].endsWith("/@name")) {
				CustomField customField = getCustomField(customFields, xpathSplit[0], "@name");
				customField.setName(xpathSplit[1]);
				continue;
			}
		}

		List<CustomField> allCustomFields = new ArrayList<CustomField>(customFields.values());

		// HashMap order is arbitrary. Sorting by index fixes the order that the renumbering below
		// follows, and every CustomField must have a non-null index here.
		Collections.sort(allCustomFields, new Comparator<CustomField>() {
			@Override
			public int compare(CustomField customField1, CustomField customField2) {
				Integer index1 = customField1.getCustomFieldIndex();
				Integer index2 = customField2.getCustomFieldIndex();
				return index1.compareTo(index2);
			}
		});

		updateTTVXPathCustomFieldIndices(allCustomFields);

		return allCustomFields;
	}

	public String getCustomFieldsNamespace() {
		return CUSTOMFIELDS;
	}

	protected String extractCustomFieldName(String xpathChild) {
		String cfName = "";
		// "CustomField[@name=Genre]" splits into two parts and yields "Genre". A step with no '='
		// or with more than one yields "".
		String[] parts = xpathChild.split("=");
		if (parts.length == 2) {
			cfName = parts[1];
			cfName = cfName.replaceAll("\\]", "");
		}
		return cfName;
	}

	protected CustomField getCustomField(Map<String, CustomField> customFields, String xPath, String attributeKey) {
		// The key is the element XPath without its trailing attribute, so
		// ".../tns:CustomField{3}/@name" and ".../tns:CustomField{3}/@value" fill the same
		// CustomField.
		String xPathWithoutAttribute = xPath.substring(0, xPath.lastIndexOf("/" + attributeKey));
		CustomField customField = customFields.get(xPathWithoutAttribute);
		if (customField == null) {
			customField = new CustomField(xPathWithoutAttribute);
			customFields.put(xPathWithoutAttribute, customField);
		}
		return customField;
	}

	// Replaces the raw CustomField XPaths with one TTV string per CustomField
	protected String[] handleCustomFieldXpaths(String[] xpaths) {
		ArrayList<String> list = new ArrayList<String>();

		ArrayList<String> cfList = new ArrayList<String>();

		for (String xpath : xpaths) {
			// Entries on the CustomFields path are taken out, and the rebuilt CustomField entries
			// are appended after all other entries rather than in their original place.
			if (xpath.contains(this.getCustomFieldsNamespace()))
				cfList.add(xpath);
			else
				list.add(xpath);
		}

		Collection<CustomField> customFields = getCustomFields(cfList);
		for (CustomField customField : customFields) {
			// Add each CustomField
			list.add(customField.constructTTVString());
		}

		return list.toArray(new String[0]);

	}

	/**
	 * Renumbers from 1 within each name, in list order: indices 1, 2, 3 named A, B, A get 1, 1, 2.
	 * A missing name is a null key and groups those fields together.
	 */
	protected void updateTTVXPathCustomFieldIndices(List<CustomField> allCustomFields) {
		Map<String, List<CustomField>> fieldMap = new HashMap<String, List<CustomField>>();

		for (CustomField customField : allCustomFields) {
			List<CustomField> fields = fieldMap.get(customField.getName());
			if (fields == null) {
				fields = new ArrayList<CustomField>();
				fieldMap.put(customField.getName(), fields);
			}
			fields.add(customField);
		}

		for (String customFieldName : fieldMap.keySet()) {
			Collection<CustomField> customFields = fieldMap.get(customFieldName);
			int newIndex = 1;
			for (CustomField customField : customFields)
				customField.setTtvXPathCustomFieldIndex(newIndex++);
		}
	}

	/**
	 *
	 * @param fieldToAppend
	 * @param root
	 * @param x
	 *            - Used to translate the Field from ECMF to TTV before it is
	 *            added to the Document.
	 */
	private void appendFieldToDocument(Field fieldToAppend, Element root, XPathTranslator x) {
		// Works on a copy so that translateECMFtoTTV is applied to it, not to the caller's Field.
		Field field = new Field(fieldToAppend);

		x.translateECMFtoTTV(field);

		String xpath = field.getTtvXPath();
		String attribute = "";

		if (xpath.indexOf("/@") > -1) {
			// The match is greedy, so everything after the last "/@" is the attribute:
			// ".../tns:Title/@lang" gives attribute "lang" and path ".../tns:Title".
			attribute = xpath.replaceFirst(".*/@", "");
			xpath = xpath.replaceFirst("/@.*", "");
		}

		String[] xpathSplit = xpath.split("/");

		List<Integer> indices = field.getIndices();
		String value = field.getValue();

		Document document = root.getOwnerDocument();
		Element parent = root;

		// Start at 1, because we always discard index 0, which merely accounts
		// for the leading slash.

		for (int i = 1; i < indices.size(); i++) {
			Element node = null;
			// The split begins with the empty string before the leading slash, and indices.get(0)
			// belongs to the root Fields element, which already exists, so index i pairs with step
			// i + 1. For "/tns:Fields/tns:Title", i = 1 is "tns:Title".
			String xpathChild = xpathSplit[i + 1];
			int index = indices.get(i);

			if (!xpathChild.contains(CUSTOMFIELD_NAME)) {
				// Look for the index-th child with this name; create the missing
				// siblings up to that index if there are fewer.
				NodeList children = parent.getChildNodes();
				int currentIndex = 0;

				// Counts same-named element children in document order; index is 1-based.
				for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
					Node child = children.item(childIndex);
					if (child instanceof Element && xpathChild.equals(child.getNodeName())) {
						++currentIndex;
						if (currentIndex == index) {
							node = (Element) child;

							break;
						}
					}
				}

				// With fewer matches, empty siblings are appended and the last one is used: index
				// 3 with one existing child appends two. An index below 1 leaves node null.
				while (currentIndex < index) {
					node = document.createElementNS(XMLNS_TNS_VALUE, xpathChild);
					parent.appendChild(node);
					currentIndex++;
				}
			}
			else {
				// A CustomField step always appends a new element rather than reusing one, so each
				// Field makes its own CustomField.
				node = (Element) parent.appendChild(document.createElementNS(XMLNS_TNS_VALUE, CUSTOMFIELD));
				String cfName = extractCustomFieldName(xpathChild);
				node.setAttribute("name", cfName);
			}

			if (node == null) {
				throw new RuntimeException("Failed to create new child node for field: " + field);
			}

			parent = node;
		}

		if (!attribute.equals("")) {
			parent.setAttribute(attribute, value);
		}
		else {
			// setTextContent replaces any children the element already has.
			parent.setTextContent(value);
		}
	}

	private Transformer getTransformer() {
		Transformer transformer = tf.get();

		// Clears parameters and output settings left by an earlier transform on this thread.
		transformer.reset();

		return transformer;
	}
}
