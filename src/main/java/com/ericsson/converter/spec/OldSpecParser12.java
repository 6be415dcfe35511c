/*
 * Turns an old spec XML file into an OldSpec by walking its DOM. Titles are handled depth first,
 * and each title path joins the ancestor names with slashes. Each title's metadata variables are
 * walked recursively into field paths under /Fields. currentTitle holds the title whose fields are
 * being added: it is set before a title's variables are read, and only then are its child titles
 * visited, so fields always land on the right title. This state lives in instance fields, so an
 * instance should run one parse at a time.
 */
package com.ericsson.converter.spec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an old specification file.
 */
public class OldSpecParser12 {

	private OldSpec spec;
	private OldTitle currentTitle;
	
	/**
	 * Parses spec from file.
	 * 
	 * @param path name of the spec file
	 */
	public OldSpec parse(String path) throws Exception {

		Element specNode = DomUtil.getFirstChildElement(DomUtil.readDocument(path));
		
		// The root element must be specification, compared without case; any other root stops the
		// parse.
		if ("specification".equalsIgnoreCase(specNode.getNodeName()) == false) {
			throw new Exception("Expected <specification>, got <" + specNode.getNodeName() + ">");
		}
		
		spec = new OldSpec(specNode.getAttribute("name"));
		processChildTitles(specNode, null);

		return spec;
	}

	private void processChildTitles(Element titlesNode, String parentPath) {
		
		NodeList children = titlesNode.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			
			Node xmlNode = children.item(i);
			
			if (xmlNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			if (xmlNode.getNodeName().equalsIgnoreCase("title")) {
				processTitle((Element) xmlNode, parentPath);
			}
			
		}
		
	}

	private void processTitle(Element xmlTitle, String parentPath) {

		String name = DomUtil.getFirstChildElementValue("name", xmlTitle);
		// Top-level titles use their bare name; a title Movie inside Package gets the path
		// Package/Movie.
		String path = parentPath == null ? name : parentPath + "/" + name;
		
		OldTitle title = new OldTitle(path);
		spec.addTitle(title);

		currentTitle = title;
		
		// Missing or non-numeric limits become null, and flags are true only for the text true in
		// any case.
		title.min = parseInteger(DomUtil.getFirstChildElementValue("min", xmlTitle));
		title.max = parseInteger(DomUtil.getFirstChildElementValue("max", xmlTitle));
		title.batchMin = parseInteger(DomUtil.getFirstChildElementValue("batchMin", xmlTitle));
		title.batchMax = parseInteger(DomUtil.getFirstChildElementValue("batchMax", xmlTitle));
		title.hasAsset = parseBoolean(DomUtil.getFirstChildElementValue("hasAsset", xmlTitle));
		title.hideFileView = parseBoolean(DomUtil.getFirstChildElementValue("hideFileView", xmlTitle));

		Element xmlMetadata = DomUtil.getFirstChildElement("metadata", xmlTitle);
		if ( xmlMetadata != null ) {
			// recursively process all variables
			processVariables(xmlMetadata, "/Fields");
		}

		Element xmlChildTitles = DomUtil.getFirstChildElement("childTitles", xmlTitle);
		if ( xmlChildTitles != null ) {
			// depth-first processing of child titles
			processChildTitles(xmlChildTitles, path);
		}
		
	}

	private void processVariables(Element xmlVariables, String parentFieldPath) {
		
		NodeList children = xmlVariables.getChildNodes();
		
		for ( int i = 0; i < children.getLength(); i++ ) {

			Node item = children.item(i);

			if ( item.getNodeType() != Node.ELEMENT_NODE ) {
				continue;
			}
			
			if ( item.getNodeName().equalsIgnoreCase("variable") == false ) {
				continue;
			}

			Element xmlVariable = (Element) item;

			// create field
			String name = xmlVariable.getAttribute("name");
			boolean isAttribute = parseBoolean(xmlVariable.getAttribute("attribute"));
			// Element.getAttribute returns an empty string for an absent attribute, so a variable
			// without autoFillProvider gets an empty name here, which the isEmpty check below
			// keeps out of the spec's provider set.
			String autoFillProvider = xmlVariable.getAttribute("autoFillProvider");
			boolean autoFillable = parseBoolean(xmlVariable.getAttribute("autoFillable"));
			
			String fieldPath;
			// An attribute variable gets an @ step, so variable id marked as an attribute under
			// /Fields/Asset gives /Fields/Asset/@id.
			if ( isAttribute) {
				fieldPath = parentFieldPath + "/@" + name;
			} else {
				fieldPath = parentFieldPath + "/" + name;
			}

			// A duplicate path on the current title is reported on standard output and not stored,
			// but its child variables are still walked below.
			if ( currentTitle.findCoreFieldByPath(fieldPath) != null || currentTitle.findCustomFieldByPath(fieldPath) != null) {
				System.out.println("WARNING: duplicate field: " + fieldPath);
			} else {
				OldField field = new OldField(fieldPath);
				String xsiType = xmlVariable.getAttribute("xsi:type");
				field.isAttribute = isAttribute;
				field.min = parseInteger(xmlVariable.getAttribute("min"));
				field.max = parseInteger(xmlVariable.getAttribute("max"));
				field.autoFillable = autoFillable;
				field.autoFillProvider = autoFillProvider;
				field.job = parseBoolean(xmlVariable.getAttribute("jobParameter"));
				field.batch = parseBoolean(xmlVariable.getAttribute("batch"));
				field.longFormat = parseBoolean(xmlVariable.getAttribute("longFormat"));
				// add options
				setOptions(field, xmlVariable);
				// add to the title
				if (fieldPath.startsWith("/Fields/CustomFields/CustomField[")) {
					// Paths starting with /Fields/CustomFields/CustomField[ are stored as custom
					// fields, and all others as core fields.
					currentTitle.addCustomFiled(field);
				} else {
					currentTitle.addCoreFiled(field);
				}
			}

			// processing autofill providers
			if (isEmpty(autoFillProvider) == false) {
				spec.addAutoFillProvider(autoFillProvider);
			}
			
			// recursively process all child variables
			processVariables(xmlVariable, fieldPath);
		}

	}

	private void setOptions(OldField field, Element xmlField) {
		
		//
		// get option elements
		//
		Element optionsElement = DomUtil.getFirstChildElement("options", xmlField);
		
		if ( optionsElement == null ) {
			return;
		}
		
		NodeList valueElements = optionsElement.getChildNodes();

		if ( valueElements == null ) {
			return;
		}
		
		for ( int i = 0; i < valueElements.getLength(); i++ ) {

			Node node = valueElements.item(i);
			// Option elements are matched by exact, case-sensitive name, unlike titles and
			// variables. An option without a name attribute is skipped, and an option's value is
			// its trimmed text.
			if ( "option".equals(node.getNodeName()) ) {

				String optionName = getAttribute(node, "name");
				if ( optionName == null ) {
					continue;
				}
				String optionValue = node.getTextContent();
				if ( optionValue != null) {
					optionValue = optionValue.trim();
				}
				// set option
				field.addOption(new FieldOption(optionName, optionValue));
				
			}

		}

	}



	/**
	 * Unlike Element.getAttribute, returns null rather than an empty string when the attribute or
	 * the attribute map is missing.
	 */
	private String getAttribute(Node node, String name) {
		if ( node.getAttributes() == null ) {
			return null;
		}
		Node attr = node.getAttributes().getNamedItem(name);
		return ( attr == null ? null : attr.getNodeValue() );
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0; 
	}

	private Integer parseInteger(String str) {
		try {
			return Integer.valueOf(str);
		} catch(Exception ex) {
			return null;
		}
	}

	private boolean parseBoolean(String str) {
		return (str != null) && str.equalsIgnoreCase("true");
	}

}
