/*
 * Converts between a list of Field objects (a slash path, one 1-based index per path step, and a
 * value) and a namespaced DOM document. buildXml applies the fields in list order to one new
 * document. For each field it walks the path step by step, reuses or appends elements, and then
 * stores the value as text or as an attribute. extractXPaths runs the same way in reverse. It runs
 * the classpath stylesheet compiled in the constructor over a document and splits the text output
 * into "indexedXPath==value" entries. Entries under custom fields are merged per element into
 * CustomField strings, and each remaining entry is parsed into a Field. The parser and the
 * compiled transformer are instance state created once in the constructor.
 */
package com.sysavio.metadatamanager.util;

import com.sun.org.apache.xpath.internal.XPathAPI;
import com.sysavio.metadatamanager.model.CustomField;
import com.sysavio.metadatamanager.model.Field;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldBinder {
	
	// Prefix of an xpath step that selects a custom field by its name
	public static final String _CUSTOMFIELD_NAME = "tns:CustomField[@name=";
	
	private DocumentBuilder builder;
	
	private Transformer transformer;
	
    private static final String FIELDS = "tns:Fields";
    
    private static final String XMLNS_TNS_NAME  ="xmlns:tns";
    
    private static final String XMLNS_TNS_VALUE  ="http://www.sysavio.com/TTVSchema";

    private static final String XMLNS_XSI_NAME = "xmlns:xsi";
	
    private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2000/XMLSchema-instance";

    private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";
	
    private static final String XSI_SCHEMA_LOCATION_VALUE = "http://www.sysavio.com/TTVSchema TTVSpec.xsd";
    
    private static final String XSLT = "com/sysavio/metadatamanager/util/xpath.xsl";
	
    public FieldBinder() {
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			builder = null;
		}
		
		InputStream is = FieldBinder.class.getClassLoader().getResourceAsStream(XSLT);
		try {
			// The factory is looked up by class name through this class's loader, so Saxon must be
			// reachable there. If it is not, the TransformerFactoryConfigurationError is rethrown
			// unchecked below, and so are stylesheet compile errors.
			TransformerFactory tf = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", FieldBinder.class.getClassLoader());
			tf.setURIResolver(new ResourceResolver());
			transformer = tf.newTransformer(new StreamSource(is));			
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new RuntimeException(e);
		} finally {
			// The stylesheet stream is only needed while the template is compiled, so it is closed
			// whether or not compiling succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// Nothing more can be done with the stylesheet stream.
				}
			}
		}
	}
    
    /**
     * Each step's index picks which same-named sibling to use, and missing siblings are created.
     * Fields see elements made by earlier fields, so two fields with paths
     * /tns:Fields/tns:Asset/tns:Title and /tns:Fields/tns:Asset/tns:Id, both with indices [1,1,1],
     * end up under one shared Asset element.
     */
    public Document buildXml(List<Field> fields) {
    	
    	Document doc = builder.newDocument();
    	Element root = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);
    	root.setAttribute("xmlns", XMLNS_TNS_VALUE);
    	root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
    	// The XPath lookups below pass root as the namespace node, so the tns prefix in their
    	// expressions resolves through this declaration.
    	root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
    	root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);
    	doc.appendChild(root);
    	
    	for (Field field : fields) {
    		
    		String xpath = field.getTtvXPath();
    		
    		String attribute = "";
    		if (xpath.indexOf("/@") > -1) {
    			attribute = xpath.replaceFirst(".*/@", "");
    			xpath = xpath.replaceFirst("/@.*", "");
    		}
    		
    		// Splitting a leading-slash path gives an empty first element, so step i of the
    		// indices matches xpathSplit[i+1], starting with tns:Fields itself.
    		String[] xpathSplit = xpath.split("/");
    		List<Integer> indices = field.getIndices();
    		String value = field.getValue();

    		String xpathPart = "";
    		Node node = null;
    		for (int i=0;i<indices.size();i++) {
    			
    			String xpathChild = xpathSplit[i+1];
    			int index = indices.get(i);
    			
    			try {
    				
    				// This branch always appends a fresh CustomField under the current parent and
    				// never looks up an existing one, so every field that passes through this step
    				// gets its own element.
    				if (xpathChild.contains(_CUSTOMFIELD_NAME)) {
    					// tns:CustomField[@name=PlayAllAssets]
    					node = XPathAPI.selectSingleNode(root, xpathPart, root);
    					node = node.appendChild(doc.createElementNS(XMLNS_TNS_VALUE, "tns:CustomField"));
    					
    					// Set attribute value
    					String cfName = extractCustomFieldName(xpathChild);
    					
    					((Element) node).setAttributeNS(XMLNS_TNS_VALUE, "name", cfName);
    					
    				} else {
	    				NodeList nl = XPathAPI.selectNodeList(root, xpathPart + "/" + xpathChild, root);
	    				int numNodes = nl.getLength();
	    				// If enough siblings exist, the 1-based index selects one. Otherwise index
	    				// minus the existing count elements are appended, so the last one appended
	    				// sits at position index. For example, 1 existing and index 3 appends 2,
	    				// and node is the third.
	    				if (numNodes >= index) {					
	    					node = nl.item(index-1);					
	    				} else {
	    					// Xpath does not exist
	    					for (int j=0;j<index-numNodes;j++) {
	    						Node parent = XPathAPI.selectSingleNode(root, xpathPart, root);
	    						node = parent.appendChild(doc.createElementNS(XMLNS_TNS_VALUE, xpathChild));
	    					}
	    				}
    				}
					
				} catch (TransformerException e) {
					throw new RuntimeException(e);
				}

    			// The positional path grows one step at a time, for example
    			// "/tns:Fields[1]/tns:Asset[2]", so the next step is searched only under the
    			// element just chosen.
    			xpathPart += "/" + xpathChild + "[" + index + "]";
    		}

    		// node is the element of the last step. The value goes into a tns-namespaced attribute
    		// if one was split off. Otherwise setTextContent replaces all of the element's
    		// children with the value.
    		if (!attribute.equals("")) {
    			// attribute
    			((Element) node).setAttributeNS(XMLNS_TNS_VALUE, attribute, value);
    		} else {    			
    			((Element) node).setTextContent(value);
    		}
    	}

    	return doc;
    }
    
    /**
     * Entries look like "/tns:Fields{1}/tns:Asset{2}/tns:Title{1}==Foo". That entry yields path
     * "/tns:Fields/tns:Asset/tns:Title", value "Foo" and indices [1,2,1].
     */
    public List<Field> extractXPaths(Document doc) {
    	
    	List<Field> fields = new ArrayList<Field>();
    	StringWriter sw = new StringWriter();
    	Result result = new StreamResult(sw);
    	
    	try {
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
    	
    	// Each entry has the form indexedXPath==value
    	String[] xpaths = sw.toString().split("#ttv#ttv#ttv#ttv#\n");
    	xpaths = handleCustomFieldXpaths(xpaths);
    	
    	for (String xpath : xpaths) {
    		// Entries for attributes that sit directly on the root element are not turned into
    		// fields.
    		if (!xpath.matches("/tns:Fields\\{[0-9]*\\}/@.*")) {
	    		Field field = new Field();
	    		
	    		// indexOf takes the first "==", so the value may itself contain "==". An entry
	    		// without "==" makes substring throw.
	    		int equalSign = xpath.indexOf("==");	    		
	    		String indexedXPath = xpath.substring(0, equalSign);
	    		field.setTtvXPath(indexedXPath.replaceAll("\\{[0-9]*\\}", ""));
	    		field.setValue(xpath.substring(equalSign+2));

	    		List<Integer> indices = new ArrayList<Integer>();
	    		// The piece before the first "{" has no "}" and adds nothing. Each later piece
	    		// adds the digits in front of its "}".
	    		String[] indexSplit = indexedXPath.split("\\{");
	    		for (String indexStr : indexSplit) {
	    			int bracket = indexStr.indexOf("}");
	    			if (bracket > -1) {
	    				indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
	    			}
	    		}
	    		field.setIndices(indices);
	    		
	    		fields.add(field);
    		}
    	}
    	
    	return fields;
    }
    
    /**
     * Prepare the custom field xpaths.
     */
    private String[] handleCustomFieldXpaths(String[] xpaths) {
    	
    	// Entries under /tns:CustomFields are removed and replaced by one string per merged
    	// CustomField. These are appended after all other entries, in HashMap value order.
    	ArrayList<String> list = new ArrayList<String>();
    	ArrayList<String> cfList = new ArrayList<String>();
    	
    	// Split xpaths into two categories.
    	for (String xpath : xpaths) {
    		if (xpath.contains("/tns:CustomFields")) {
    			cfList.add(xpath);
    		} else {
    			list.add(xpath);
    		}
    	}
    	
    	Collection<CustomField> customFields = getCustomFields(cfList);
    	for (CustomField customField : customFields) {
    		list.add(customField.constructTTVString());
    	}

    	return list.toArray(new String[0]);
    }
    
    public Collection<CustomField> getCustomFields(List<String> customFieldsXPaths) {
    	 String [] xpathSplit = null;
    	 
    	 Map<String, CustomField> customFields = new HashMap<String, CustomField>();
    	 for (String xpath : customFieldsXPaths) {   		 
    		 if (!xpath.contains("CustomField{")) continue;
    		 xpathSplit = xpath.split("==", 2);
    		 if (xpathSplit[0].endsWith("/@value")) {
    			 CustomField customField = getCustomField(customFields, xpathSplit[0], "@value");
    			 String customFieldValue = "";
    			 // split with a limit of two keeps a trailing empty string and any later "==" in
    			 // the value, so "…/@value==" yields an empty value.
    			 if (xpathSplit.length == 2) customFieldValue = xpathSplit[1];
    			 customField.setValue(customFieldValue);
    		 } else if (xpathSplit[0].endsWith("/@name")) {
    			 CustomField customField = getCustomField(customFields, xpathSplit[0], "@name");
    			 customField.setName(xpathSplit[1]);
    		 } 
    	 }
    	 
    	 return customFields.values();
    }
    
    private CustomField getCustomField(Map<String, CustomField> customFields, String xPath, 
    		String attributeKey) {
    	// lastIndexOf cuts only the final attribute step, for example "…/tns:CustomField{3}/@name"
    	// becomes "…/tns:CustomField{3}".
    	String xPathWithoutAttribute = xPath.substring(0, xPath.lastIndexOf("/"+attributeKey));
    	CustomField customField = customFields.get(xPathWithoutAttribute);
		 if (customField == null) {
			 customField = new CustomField(xPathWithoutAttribute);
			 customFields.put(xPathWithoutAttribute, customField);
		 }
		 return customField;
    }
    
    private String extractCustomFieldName(String xpathChild) {
    	String cfName = "";
    	String[] parts = xpathChild.split("=");
    	if (parts.length == 2) {
    		cfName = parts[1];
    		cfName = cfName.replaceAll("\\]", "");
    	}
    	return cfName;
    }
    
}
