package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.metadatamanager.specimpl.ttv.schema.SpecLoader;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Helper methods for dealing with the ECMFSpec.xsd to determine
 * the proper naming and structure of Assets. 
 */
public class SearchSchemaHelper { 

	public static final String CUSTOM_FIELD = "/Fields/CustomFields/CustomField";
	/**
	 * isCustomField needs this exact prefix, including the leading "/", and a non-null field.
	 */
	public static final String CUSTOM_FIELD_CHECK = CUSTOM_FIELD+"[@name=";
	public static final String UNPARSABLE_PATH = "/UnparsableFields/UnparsableField";
	public static final String UNPARSABLE_ATTRIBUTE = "@xpath";

	public static void main(String[] args) {
		
		System.out.println("start"+new Date().toString());
		Map<String,String> result = new SearchSchemaHelper().getFieldComplexTypes();
		System.out.println("fin"+new Date().toString());
		System.out.println(result.get("/Fields/Description"));
		System.out.println(result.size());
		System.out.println("fin"+new Date().toString());
		
	}

	private Document spec;
	private XPathFactory factory = XPathFactory.newInstance();
	
	public SearchSchemaHelper() {
		try {
			// The spec is loaded once per instance, and any load failure is rethrown unchecked.
			SpecLoader loader = new SpecLoader();
			spec = loader.getSpecAsDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}

	public static boolean isCustomField(String field) {
		return field.startsWith(CUSTOM_FIELD_CHECK);
	}

	private String[] combineArrays(final String[] assetTypes, final String[] xpaths) {
		String[] result = new String[assetTypes.length+xpaths.length]; 
		int pos =0;
		for (String item : assetTypes) {
			result[pos++] = item;
		}
		for (String item : xpaths) {
			result[pos++] = item;
		}
		return result;
	}

	public Set<String> getAssetTypesWFile() { 
		Set<String> assetTypes = new HashSet<String>();
		try {
			// The walk starts at the spec root with an empty prefix, so paths come out as
			// "/Package/...".
			getAssetTypesWFileRec(assetTypes,"","ECMFSpecComplexType");
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
		return assetTypes;
	}
	
	private boolean getAssetTypesWFileRec(Set<String> assetTypes,String assetPrefix,String currType) throws XPathExpressionException {
		NodeList immediateChilren = getElementsofTypeExp(currType);
		NodeList childItems = null;
		boolean hasFile = false;
		for (int i=0;i<immediateChilren.getLength();i++) {
			Node node = immediateChilren.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) {
				childItems = node.getChildNodes(); 
				break;
			} else if (nodeName.equals("xs:complexContent")) { 
				String baseType = getXpath().evaluate("xs:extension/@base",node);
				hasFile = getAssetTypesWFileRec(assetTypes,assetPrefix, baseType);
				NodeList childNodes = (NodeList)getXpath().evaluate("xs:extension/*/xs:element",node,XPathConstants.NODESET);
				if (childNodes.getLength() > 0) { 
					childItems = childNodes;
				}
				break;
			}
		}
		if (childItems == null) {
			return hasFile;
		}
		
		//get the childern
		for (int j=0;j < childItems.getLength(); j++) {
			Node childItem = childItems.item(j);
			if (childItem.getNodeName().equals("xs:element")) {
				NamedNodeMap attributes = childItem.getAttributes();
				String type = attributes.getNamedItem("type").getNodeValue();
				String name = attributes.getNamedItem("name").getNodeValue();
				// A File element among the direct children marks its path, and the scan goes on.
				if (name.equals("File")) {
					hasFile = true;
					continue;
				}
				if (!type.equals(currType)) { 
					if (isAssetType(type)) { 
						if (getAssetTypesWFileRec(assetTypes,assetPrefix+"/"+name, type)) {
							assetTypes.add(assetPrefix+"/"+name);
						}
					}
				}
			}
		}
		
		return hasFile;
	}
	
	public List<String> getChildAssetTypes(String assetPath) throws XPathExpressionException {
		assetPath = this.getCorrectedAssetPath(assetPath, false);
		List<String> assetTypes = new ArrayList<String> ();
		// With no "/" the whole string is used. For example "Package/Title" gives "Title".
		int lastAssetStart = assetPath.lastIndexOf('/') == -1 ? 0 : assetPath.lastIndexOf('/') + 1;
		String lastAssetName = assetPath.substring(lastAssetStart);
		// Every element with this name anywhere in the spec is a candidate. The first whose type
		// is an asset type is walked.
		String expression = "//xs:element[@name='"+lastAssetName+"']";
		XPathExpression expr = getXpath().compile(expression);
		Object result = expr.evaluate(getSpec(), XPathConstants.NODESET);
		NodeList nodes = (NodeList) result;
		for (int i = 0; i < nodes.getLength(); i++) {
			String type = nodes.item(i).getAttributes().getNamedItem("type").getNodeValue();
			if (isAssetType(type)) {
				getChildAssetTypesRec(assetTypes, assetPath, type);
				break;
			}
		}
		return assetTypes;
	}
	
	private void getChildAssetTypesRec(List<String> assetTypes, String assetPrefix, String currType) throws XPathExpressionException {
		NodeList immediateChilren = getElementsofTypeExp(currType);
		NodeList childItems = null;
		for (int i=0;i<immediateChilren.getLength();i++) {
			Node node = immediateChilren.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) {
				childItems = node.getChildNodes(); 
				break;
			} else if (nodeName.equals("xs:complexContent")) { 
				String baseType = getXpath().evaluate("xs:extension/@base",node);
				getChildAssetTypesRec(assetTypes,assetPrefix, baseType);
				NodeList childNodes = (NodeList)getXpath().evaluate("xs:extension/*/xs:element",node,XPathConstants.NODESET);
				if (childNodes.getLength() > 0) { 
					childItems = childNodes;
				}
				break;
			}
		}
		if (childItems == null) {
			return;
		}
		
		//get the childern
		for (int j=0;j < childItems.getLength(); j++) {
			Node childItem = childItems.item(j);
			if (childItem.getNodeName().equals("xs:element")) {
				NamedNodeMap attributes = childItem.getAttributes();
				String type = attributes.getNamedItem("type").getNodeValue();
				String name = attributes.getNamedItem("name").getNodeValue();
				// File elements and self-typed children are skipped. Each asset child is added
				// before its descendants, and inherited children come before the type's own.
				if (!type.equals(currType) && !name.equals("File")) { 
					if (isAssetType(type)) { 
							assetTypes.add(assetPrefix+"/"+name);
							getChildAssetTypesRec(assetTypes, assetPrefix+"/"+name, type);
					}
				}
			}
		}
	}

	/**
	 * This Method accepts an Asset Type or Asset Path and returns a Corrected Asset Path,
	 * which is just the assets in the Xpath representing the asset, using the actual xml
	 * node names from the spec rather than the supplied casing.
	 * 
	 * If includeFirstIndex is set, "[1]" is appended to every node with a cardinality above 0.
	 */
	public String getCorrectedAssetPath(String assetPath, boolean includeFirstIndex) {
		StringBuffer sb = new StringBuffer();
		List<XpathNodeCardinality> nodes;
		try {
			nodes = getXpathCardinality(assetPath,"");
		} catch (SearchValidationException e) {
			throw new RuntimeException(e);
		}
		for (XpathNodeCardinality node : nodes) { 
			if (sb.length() > 0) { 
				sb.append("/");
			}
			sb.append(node.getNodeName());
			
			// Every node built by getXpathCardinality has cardinality 1 or more unless the spec
			// says maxOccurs="0". So with the flag set, "Package/Title" becomes
			// "Package[1]/Title[1]".
			if (includeFirstIndex && node.getCardinality()>0) { 
				sb.append("[1]");
			}
		}
		return sb.toString();
	}
	public List<XpathNodeCardinality> getXpathCardinality(String assetType, String fieldXpath) throws SearchValidationException {
		
		//strip the "NEW/" path starter
		if (assetType.startsWith("NEW/")) { 
			// "NEW/" is 4 characters.
			assetType = assetType.substring(4);
		}
		
		List<XpathNodeCardinality> nodes = new ArrayList<XpathNodeCardinality>();
		
		if (isCustomField(fieldXpath)) {
			nodes = getXpathCardinality(assetType, "");
			nodes.add(new XpathNodeCardinality("Fields",1));
			nodes.add(new XpathNodeCardinality("CustomFields",1));
			// CustomField is repeatable, so MAX_VALUE makes prepareSelectXpath add "[1]". For
			// example "Package" with "/Fields/CustomFields/CustomField[@name='x']" gives
			// "/ECMFSpec/Package/Fields/CustomFields/CustomField[@name=\"x\"][1]/@value".
			nodes.add(new XpathNodeCardinality("CustomField",Integer.MAX_VALUE));
			nodes.add(new XpathNodeCardinality("@value",1));
			return nodes;
		}
		
		try { 
			String[] fieldPaths;
			//check for the case when the field xpath is empty, i dont' think this is a case that can happen, but
			//just in case
			if (fieldXpath.isEmpty()) { 
				fieldPaths = new String[] {};
			} else if (fieldXpath.startsWith("/")) {
				// The leading "/" is dropped so split does not yield an empty first segment. For
				// example "/Title/Name" becomes ["Title","Name"].
				fieldPaths = fieldXpath.substring(1).split("/");
			} else {
				fieldPaths = fieldXpath.split("/");
			}
			
			String[] assetTypes = assetType.split("/");
			boolean found = false;
			
			// The first asset segment is matched ignoring case, so "package/title" finds the
			// element named "Package". The spec's own name is what gets recorded below.
			String expression = "//xs:element[fn:upper-case(@name)='"+assetTypes[0].toUpperCase()+"']";
			 XPathExpression expr;
			 expr = getXpath().compile(expression);
			Object result = expr.evaluate(getSpec(), XPathConstants.NODESET);
			NodeList nodeList = (NodeList) result;
			
			if (nodeList.getLength() == 0) { 
				throw new SearchValidationException("Invalid asset type: "+assetType);
			} 
			for (int i = 0; i < nodeList.getLength() && !found; i++) { 
				String type = nodeList.item(i).getAttributes().getNamedItem("type").getNodeValue();
				String name = nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();
				if (isAssetType(type)) {
					// Asset segments come first, then field segments. For example "Package/Title"
					// with "Name" gives ["Package","Title","Name"].
					String[] fullPath = combineArrays(assetTypes,fieldPaths);
					nodes.add(new XpathNodeCardinality(name,1));
					
					//don't call buildassetType if there's nothing extra, just the type and a field.
					if (!(fullPath.length > 1)  || buildAssetType(fullPath,1, type, nodes) ) { 
						found = true;
					} else { 
						throw new SearchValidationException("Invalid path: "+assetType + fieldXpath);
					}
				}
			}
			return nodes;
		} catch (XPathExpressionException e) { 
			throw new RuntimeException(e);
		}
	}
	
	private boolean isAssetType(String type) throws XPathExpressionException {
		// An asset type is a complexType that extends BasePackageType or declares an assetId
		// attribute.
		if (expHelper("//xs:complexType[@name='" + type + "' and xs:complexContent/xs:extension/@base ='BasePackageType']")) {
			return true;
		} else {
			return expHelper("//xs:complexType[@name='" + type + "' and xs:attribute/@name='assetId']");
		}
	}
	private boolean expHelper(String exp) throws XPathExpressionException {
		XPathExpression expr = getXpath().compile(exp);
		NodeList assetNodes = (NodeList) expr.evaluate(getSpec(), XPathConstants.NODESET);
		// Exactly one definition must match; none or a duplicate name gives false.
		if (assetNodes.getLength() == 1) {
			return true;
		} else {
			return false;
		}
	}


	//Not implemented yet, always returns null.
	public String getDataType(String assetType, String xpath) {
		if (assetType.isEmpty()) {
			
		}
		
		return null;
	}
	
	/**
	 * Returns a map of "someField", "TypeOfSomeField" for field that contain 
	 * more then a single string. 
	 */ 
	public Map<String,String> getFieldComplexTypes() {
		Map<String,String> results = new HashMap<String,String> ();
		// Every element named Fields is walked into the same map under "/Fields".
		String exp = "//xs:element[@name='Fields']/@type";
		
		try {
			XPathExpression expr = getXpath().compile(exp);
			NodeList nodes = (NodeList)  expr.evaluate(getSpec(),XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) 
			{
			    String type = nodes.item(i).getTextContent();
				getFieldComplexTypes(results,"/Fields", type);
			}
			return results;
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike the other walkers this does not stop at the first group, so attributes and every
	 * group of the type are visited.
	 */
	public void getFieldComplexTypes(Map<String,String> results, String currentPath, String currType) throws XPathExpressionException { 
		NodeList immediateChilren = getElementsofTypeExp(currType);
		
		for (int i=0;i < immediateChilren.getLength(); i++) 
		{
			NodeList childItems = null;
			
			Node node = immediateChilren.item(i);
			String nodeName = node.getNodeName();
			
			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) 
			{
				childItems = immediateChilren.item(i).getChildNodes();
			}
			else if (nodeName.equals("xs:complexContent")) 
			{
				String baseType = getXpath().evaluate("xs:extension/@base",node);

				getFieldComplexTypes(results,currentPath, baseType);

				NodeList childNodes = (NodeList)getXpath()
						.evaluate("xs:extension/*/xs:element",node,XPathConstants.NODESET);

				if (childNodes.getLength() > 0) 
				{
					childItems = childNodes;
				}
			}
			else if (nodeName.equals("xs:attribute"))
			{
				String childType = node.getAttributes().getNamedItem("type").getNodeValue();
				getFieldComplexTypesHelper(results,currentPath,childType);
			}

			if (childItems != null)
			{
				// get the childern
				for (int j=0;j < childItems.getLength(); j++) 
				{
					Node childNode = childItems.item(j);
					if (childNode.getNodeName().equals("xs:element")) 
					{
						String childAssetName = childItems.item(j).getAttributes().getNamedItem("name").getNodeValue();
						String childType = childItems.item(j).getAttributes().getNamedItem("type").getNodeValue();
						String newPath = currentPath + "/" +childAssetName;

						// A child of the same type as its parent is skipped, so direct
						// self-reference does not recurse forever.
						if (!childType.equals(currType)) 
						{ 
							getFieldComplexTypesHelper(results,newPath,childType);
						}
					}
				}
			}
		}
	}
	
	private void getFieldComplexTypesHelper(Map<String,String> results, String currentPath, String childType) throws XPathExpressionException
	{
			//these are a non complex types so ignore, im sure there is a better way to do this, but listed them all for now
			if (childType.equals("xs:string") || childType.equals("DateTimeType") || childType.equals("xs:dateTime") ||
					childType.equals("xs:integer") || childType.equals("xs:nonNegativeInteger") || childType.equals("xs:boolean") ||
					childType.equals("xs:float") || childType.equals("TimeType") || childType.equals("xs:time") || childType.equals("TimeCodeType") ) 
			{
				return; //every one of these is a simple type TODO: generally just search for all xs out. 
			}
			
			//this one is a complex type so add to output and walk into it
			if (!results.containsKey(currentPath)) 
			{
				results.put(currentPath, childType);
				getFieldComplexTypes(results,currentPath, childType);
			}

	}

	/**
	 * Returns an xpath starting with "/ECMFSpec" for the given asset type and field xpath,
	 * for example "Package/Title". Nodes with a cardinality above 1 get "[1]" appended
	 * when includeFirstIndex is set.
	 * 
	 * Field Xpath may be given with or without a leading "/".
	 */
	public String prepareSelectXpath(String assetType, String fieldXpath) {
		return this.prepareSelectXpath(assetType, fieldXpath, true);
	}
	public String prepareSelectXpath(String assetType, String fieldXpath, boolean includeFirstIndex) {
		// This Will also Validate that the XPath is Correct!!!
		String customXpath = null;
		if (isCustomField(fieldXpath)) { 
			// Its name condition, [@name="x"], is put on the CustomField node below.
			customXpath = CustomFieldXPathConverter.getActualXpath(fieldXpath); 
		}
		
		StringBuffer sb = new StringBuffer("/ECMFSpec");
		
		List<XpathNodeCardinality> nodes;
		try {
			nodes = getXpathCardinality(assetType, fieldXpath);
		} catch (SearchValidationException e) {
			throw new RuntimeException(e);
		}
		//append the box path and the field path to it... remeber we have a node list
		for (XpathNodeCardinality node : nodes) {
			sb.append("/");
			sb.append(node.getNodeName());
			if (customXpath != null && node.getNodeName().equals("CustomField")) {
				sb.append(customXpath.substring(CUSTOM_FIELD.length(), customXpath.lastIndexOf('/')));
			}
			
			// Only repeatable nodes (cardinality above 1) get "[1]" here. getCorrectedAssetPath
			// instead indexes every node above 0.
			if (node.getCardinality() > 1 && includeFirstIndex) { 
				sb.append("[1]");
			}
		}

		return sb.toString();
	}

	/**
	 * Returns the regex patterns defined as restrictions of the given simple type.
	 * @param simpleTypeName name of the simple type in the spec
	 * @return the pattern values, empty if there are none
	 */
	public List<String> getRegexsForSimpleType(String simpleTypeName) {
		
		XPathFactory xPathfactory = XPathFactory.newInstance();
		// local-name() matches the schema elements whatever prefix they use, so no namespace
		// context is needed. Every simpleType with this name contributes its patterns.
		String xPathRoot = "//*[local-name()='simpleType']"
				+ "[@name='" + simpleTypeName + "']"
				+ "/*[local-name()='restriction']"
				+ "/*[local-name()='pattern']";
		
		XPath patternsXPath = xPathfactory.newXPath();
		
		NodeList patternNodes;
		try {
			patternNodes = (NodeList)patternsXPath.evaluate(xPathRoot, getSpec(), XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
		
		List<String> expressions = new ArrayList<String>();
		for (int i=0; i < patternNodes.getLength(); i++) {
			Element patternNode = (Element)patternNodes.item(i);	
			// A pattern without a value attribute adds "".
			String regex = patternNode.getAttribute("value");
			expressions.add(regex);
		}
		
		return expressions;
		
	}

	private NodeList getElementsofTypeExp(String type) throws XPathExpressionException {
		String exp = "//xs:complexType[@name='"+type+"']/*";
		XPathExpression expr = getXpath().compile(exp);
		return (NodeList) expr.evaluate(getSpec(), XPathConstants.NODESET);
	}

	/**
	 * This Method will take an Asset Path like "Assets/Video" and see if it's valid,
	 * adding the matched nodes to the given list.
	 */
	private boolean buildAssetType(String  [] path, int pos, String currType, List<XpathNodeCardinality> nodes) throws XPathExpressionException, SearchValidationException {
		//attribute path segment
		if (path[pos].startsWith("@")) { 
			nodes.add(new XpathNodeCardinality(path[pos],1));
			return true;
		}
		 // get the children nodes
		NodeList immediateChilren = getElementsofTypeExp(currType);
		NodeList childItems = null;
		for (int i=0;i<immediateChilren.getLength();i++) {
			Node node = immediateChilren.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) {
				childItems = immediateChilren.item(i).getChildNodes(); 
				break;
			} else if (nodeName.equals("xs:complexContent")) { 
				String baseType = getXpath().evaluate("xs:extension/@base",node);
				// The base type is searched first, and a match there ends the search. Elements
				// added by the extension are only checked when the base type has no match.
				if (buildAssetType(path, pos, baseType, nodes)) {
					return true;
				}
				NodeList childNodes = (NodeList)getXpath().evaluate("xs:extension/*/xs:element",node,XPathConstants.NODESET);
				if (childNodes.getLength() > 0) { 
					childItems = childNodes;
				}
			}
		}
		// This is reached when the type has no sequence, all or choice, and its extension declares
		// no elements.
		if (childItems == null) { 
			throw new SearchValidationException("Error evaluating xpath: "+String.join("/", path));
		} else {
			return handleNodeList(childItems, path, pos, nodes);
		}
	}

	private boolean handleNodeList(NodeList childItems, String  [] path, int pos, List<XpathNodeCardinality> nodes) throws XPathExpressionException, SearchValidationException {
		//get the childern
		for (int j=0;j < childItems.getLength(); j++) {
				Node childNode = childItems.item(j);
				if (childNode.getNodeName().equals("xs:element")) { 
					String childAssetName = childItems.item(j).getAttributes().getNamedItem("name").getNodeValue();
					// The name is compared ignoring case, but the spec's spelling is stored. Only
					// the first matching element is followed.
					if (childAssetName.equalsIgnoreCase(path[pos])) {
						// A missing maxOccurs counts as 1, the XSD default. "unbounded" becomes
						// MAX_VALUE, and any other value must parse as an int.
						int maxOccurs = 1;
						Node maxOccursNode = childItems.item(j).getAttributes().getNamedItem("maxOccurs");
						if (maxOccursNode != null && maxOccursNode.getNodeValue().equalsIgnoreCase("unbounded")) { 
							maxOccurs = Integer.MAX_VALUE;
						} else if (maxOccursNode != null) { 
							maxOccurs = Integer.parseInt(maxOccursNode.getNodeValue());
						}
						nodes.add(new XpathNodeCardinality(childAssetName,maxOccurs));
						pos++;
						if (pos < path.length) {
							String childType = childItems.item(j).getAttributes().getNamedItem("type").getNodeValue();
							return buildAssetType(path, pos, childType, nodes);
						} else { 
							return true;
						}
					}
				}
		}
		// False here becomes "Invalid path" in getXpathCardinality.
		return false;
	}

    private class UniversalNamespaceResolver implements NamespaceContext {
        // The delegate
        private Document sourceDocument;

        
        public UniversalNamespaceResolver(Document document) { 
        	sourceDocument = document;
        }

        /**
         * The lookup for the namespace uris is delegated to the stored document.
         * @param prefix to search for
         * @return uri
         */
        public String getNamespaceURI(String prefix) {
        	// An empty prefix resolves to the spec document's default namespace. Other prefixes
        	// such as "xs" come from the spec's own declarations.
        	if (prefix.equals("")) { 
        		return sourceDocument.lookupNamespaceURI(null);
        	} else if (prefix.equals("fn")) { 
        		// XPath 1.0 as shipped with JAXP has no upper-case function, so "fn" is bound here
        		// to the same namespace URI that MyFunctionResolver checks. Both must change
        		// together or the case-insensitive asset lookup stops resolving.
        		return "http://www.w3.org/2005/xpath-functions";
        	} else { 
        		return sourceDocument.lookupNamespaceURI(prefix);
        	}
        }

        public String getPrefix(String namespaceURI) {
            return sourceDocument.lookupPrefix(namespaceURI);
        }
        
		@Override
		public Iterator getPrefixes(String namespaceURI) {
			return null;
		}
    }

    public class MyFunctionResolver implements XPathFunctionResolver
    {

        public XPathFunction resolveFunction(QName fname, int arity)
        {

            if (fname == null) {
                throw new NullPointerException("The function name cannot be null.");
            }
            if (fname.equals(new QName("http://www.w3.org/2005/xpath-functions",
                                         "upper-case",
                                         "fn"))) {
                return new XPathFunction() {

                    public Object evaluate(List args) {
                        NodeList nodes = (NodeList) args.get(0);
                        // The argument is the node-set for @name of the element being tested. Each
                        // element has one such attribute, so item(0) is its name.
                        return nodes.item(0).getNodeValue().toUpperCase();
                    }
                };
            }
            return null;
        }
    }
    
    /**
     * Each call builds a new XPath carrying both resolvers. Without them the "xs" and "fn"
     * prefixes in the expressions would not resolve.
     */
    private XPath getXpath() {
		XPath xpath = factory.newXPath();
		xpath.setNamespaceContext(new UniversalNamespaceResolver(spec));
		xpath.setXPathFunctionResolver(new MyFunctionResolver());
		return xpath;
	}

	private Document getSpec() {
		return spec;
	}

	public String getEcmfComplientSectionTypeWIndices(String assetType, boolean includeEcmf) {
		return getEcmfComplientSectionType(assetType, includeEcmf, true);
	}
	
	public String getEcmfComplientSectionType(String assetType, boolean includeEcmf) {
		return getEcmfComplientSectionType(assetType,includeEcmf,false);
	}
	
	private String getEcmfComplientSectionType(String assetType, boolean includeEcmf,boolean includeIndex) {
		StringBuffer sb = new StringBuffer();
		
		//help if we have no type or //, send back /
		if ( assetType.isEmpty() ||  assetType.equals("//")) {
			return "/";
		}
		
		//If we already are getting an assettype with "/" in front just pass it back.
		if (assetType.startsWith("/")) { 
			return assetType;
		} 
		if (assetType.startsWith("ECMFSpec")) { 
			return "/"+assetType;
		} 
		
		if (includeEcmf) { 
			sb.append("/ECMFSpec/");
		}
			//hack to account for the "Package": check if the type starts with
			//"Package" (or "Series"), if it dosen't we'll prepend "Package/"
			if (!assetType.toUpperCase().startsWith("PACKAGE") && !assetType.toUpperCase().startsWith("SERIES")) { 
				sb.append("Package/");
			}
			sb.append(getCorrectedAssetPath(assetType,includeIndex));
		return sb.toString();	
	}
	

	/**
	 * Quotes are doubled and "&" becomes "&amp;", so "O'Neil & Co" gives "O''Neil &amp; Co". Null
	 * gives "".
	 */
	public static String encodeValue(String value){
	    StringBuffer sb = new StringBuffer();
	    if(value != null){
		    for(char c : value.toCharArray()){
		      if(c == '\''){
		        sb.append("''");
		      }else if(c == '&'){
		    	sb.append("&amp;");
		      }else if(c == '"') {
		    	sb.append("\"\"");
		      }else{
		        sb.append(c);
		      }
		    }
	    }

	    return sb.toString();
	  }
	
	/**
	 * Returns True if an asset type is poorly defined so we have to go back and forth to get 
	 * multiple queries just like it had a cardinality of 1. 
	 */
	public static boolean assetTypeIsKindaHasCardinality1(String assetType) { 
		// This is true for "Package" or "Package/Title" in any case, and for "TITLE" only in
		// exactly that case.
		return assetType.equalsIgnoreCase("PACKAGE") || assetType.equalsIgnoreCase("PACKAGE/TITLE")  || assetType.equals("TITLE");
	}
}
