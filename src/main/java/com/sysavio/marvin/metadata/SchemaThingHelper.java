/*
 * Parses an XSD from the classpath into a DOM, creates one SchemaNode per complexType, then
 * expands each into a tree of complex and simple children and records every expanded node under
 * its qualified name. getMap runs the steps in a fixed order, since resolveChildren needs the
 * parsed doc and resolveComplexType needs basemap; setPrefix must be called before getMap. Complex
 * children reuse the basemap objects, so classes set on them afterwards also appear in the
 * returned map.
 */
package com.sysavio.marvin.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/******************************************************************************************************************************
 * 
 * SchemaThingHelper:  Contains logic to parse the XSD file and build an in-memory tree
 * 
 *******************************************************************************************************************************/
public class SchemaThingHelper {
	//complexType nodes of the schema, keyed by name
	HashMap<String, SchemaNode>basemap = new HashMap<String, SchemaNode>();
	//Resolved schema nodes, keyed by qualified name
	HashMap<String, SchemaNode>map = new HashMap<String, SchemaNode>();
	//DOM document representing the schema
	Document doc;
	//XSD prefix to denote datatypes from the local namespace
	String prefix = "tns:";

	private boolean isSimpleType(Element node){
		// Any type that does not start with the local prefix counts as simple, and
		// resolveSimpleType later maps its raw text.
		return !node.getAttribute("type").startsWith(prefix);
	}

	private void populate(String filepath) throws Exception{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are loaded
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// If the resource is missing, the stream is null and parse throws, and getMap passes that
		// exception to its caller.
		doc = docBuilder.parse(this.getClass().getResourceAsStream(filepath));
	}
	private SchemaNode getBaseSchemaNode(Element elem){
		// Strips the prefix, e.g. tns:OrderComplexType looks up OrderComplexType; the result is
		// null when no complexType has that name.
		String s = (elem.getAttribute("type").startsWith(prefix)) ? elem.getAttribute("type").substring(prefix.length()) : elem.getAttribute("type");
		return basemap.get(s);
	}
	private boolean checkParent(SchemaNode node, SchemaNode child){
		if(node!= null){
			// Returns true when the child's name already occurs at node or any ancestor. For
			// example, if A contains B and B contains A, expansion stops at the second A, which
			// keeps recursive types from looping forever.
			if(node.getNodeName().equals(child.getNodeName())){
				return true;
			}
			return checkParent(node.getParent(), child);
		}
		return false;
	}
	//Build SchemaThing tree.  Start by scanning for complexType and build each element by resolving its children.
	private void resolveChildren(){
		NodeList nodes = doc.getElementsByTagName("complexType");
		for(int i = 0; i < nodes.getLength(); i++){
			Element e = (Element) nodes.item(i);
			SchemaNode schemaNode = new SchemaNode(e);
			resolveAttributes(e);
			// A new node has no parent, so its key is just its name attribute; a later complexType
			// with the same name replaces the earlier one.
			basemap.put(schemaNode.getQName(), schemaNode);
		}
		//Iterate through complexTypes and resolve simpleTypes as we go.
		Iterator<SchemaNode> itr = basemap.values().iterator();
		while(itr.hasNext()){
			SchemaNode parent = itr.next();
			resolveChild(parent);
		}
	}

	//Recursively expand nodes.
	private void resolveChild(SchemaNode parent){
		if(parent == null){
			return;
		}
		// getElementsByTagName returns all descendant element nodes, not only the direct ones.
		NodeList children = parent.getElem().getElementsByTagName( "element" );
		for(int j = 0; j < children.getLength(); j++){
			Element seq = (Element) children.item(j);
			if(!isSimpleType(seq)){
				SchemaNode child = getBaseSchemaNode(seq);
				if(child == null || checkParent(parent, child))continue;
				// addChild points the shared node's parent at this node, so the QName used as its
				// key follows the path of the current expansion.
				parent.addChild(child);
				child.setSimpleType(false);
				map.put(child.getQName(), child);
				resolveChild(child);//Call again to initiate hierarchy
			}else{
				SchemaNode child = new SchemaNode(seq.getAttribute("name"));
				parent.addChild(child);
				child.setMappedClass(resolveSimpleType(seq.getAttribute("type")));
				child.setSimpleType(true);
				map.put(child.getQName(), child);
			}
		}
	}

	private void resolveAttributes(Element e) {
		
	}

	//Populate list of complexType mapped Java classes
	private void resolveComplexType(String pkgname){
		Iterator<SchemaNode> itr = basemap.values().iterator();
		while(itr.hasNext()){
			SchemaNode node = itr.next();
			// For example, pkgname com.sysavio.ttvschema and node OrderComplexType load
			// com.sysavio.ttvschema.Order. A class that fails to load is logged and left null, and
			// the loop goes on.
			String s = pkgname + "." + node.getNodeName();
			if(node.getMappedClass() == null){
				try {
					String suffix = "ComplexType";
					if(s.endsWith(suffix)){
						 int strEndIndex = s.length() - suffix.length();
						 s = s.substring(0, strEndIndex);
					}
					Class c = Class.forName(s);
					node.setMappedClass(c);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}

	//Generates the corresponding Java datatype when processing simpleTypes in the schema
	private Class resolveSimpleType(String type){
		try{
			if(type.equals("boolean")){
				return Class.forName("java.lang.Boolean");
			}else if(type.equals("float")){
				return Class.forName("java.lang.Float");
			}else if(type.equals("integer")){
				// Both integer and nonNegativeInteger map to Integer; any other type returns null,
				// which leaves the node without a mapped class.
				return Class.forName("java.lang.Integer");			
			}
			else if(type.equals("nonNegativeInteger")){
				return Class.forName("java.lang.Integer");			
			}else if(type.equals("string")){
				return Class.forName("java.lang.String");			
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static String reverseStringByToken(String test, String token){
		Stack<String> stack = new Stack<String>();
		// StringTokenizer drops empty pieces, so B.A. becomes A.B. with a trailing token, and
		// getQName then appends the node name to give A.B.c.
		StringTokenizer strTok = new StringTokenizer(test, token);
		while(strTok.hasMoreTokens()) {
		  stack.push((String) strTok.nextElement());    
		}
		StringBuffer revStr = new StringBuffer();
		while(!stack.empty()) {
		    revStr.append(  stack.pop() );
		    revStr.append(token);
		}
		return revStr.toString();
	}

	
	protected HashMap<String, SchemaNode> getMap(String filepath, String pkgname) throws Exception{
		populate(filepath);
		resolveChildren();
		resolveComplexType(pkgname);
		return map;
	}
	protected void setPrefix(String prefix){
		this.prefix = prefix;
	}

}
