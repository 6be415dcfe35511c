package com.sysavio.marvin.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/******************************************************************************************************************************
 * 
 * SchemaNode:  Represents a node of the XSD schema.
 * 
 * Simple type nodes map to a standard Java class such as String or Boolean.
 * 
 * Complex types can map to a Java class, as well as contain one or more simple or complex child nodes.
 * 
 * The nodes are collected by the SchemaThing class. 
 *
 *******************************************************************************************************************************/
public class SchemaNode {

	private String nodeName;
	public Class<Object> getMappedClass() {
		return mappedClass;
	}

	private SchemaNode parent;
	private Element elem;
	private HashMap<String, String> attrs = new HashMap<String, String>();
	private List<SchemaNode> children = new ArrayList<SchemaNode>();
	private Class<Object> mappedClass;
	private boolean simpleType;

	public SchemaNode(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setMappedClass(Class<Object> mappedClass) {
		this.mappedClass = mappedClass;
	}

	public String getNodeName() {
		return nodeName;
	}
	public Element getElem() {
		return elem;
	}
	public void setElem(Element elem) {
		this.elem = elem;
	}

	/**
	 * Takes the node name from the element's name attribute and copies every attribute of the
	 * element into attrs.
	 */
	public SchemaNode(Element elem) {
		this.nodeName = elem.getAttribute("name");
		this.elem = elem;

		populateAttr(elem);
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public SchemaNode getParent() {
		return parent;
	}
	public void setParent(SchemaNode parent) {
		this.parent = parent;
	}
	public void addAttr(String name, String value){
		attrs.put(name, value);		
	}
	
	/**
	 * A null child is ignored. The child's parent is overwritten, so a node added under two
	 * parents keeps only the last one.
	 */
	public void addChild(SchemaNode child){
		if(child != null){
			child.parent = this;

			children.add(child);
		}
	}

	public boolean isSimpleType() {
		return simpleType;
	}
	public void setSimpleType(boolean simpleType) {
		this.simpleType = simpleType;
	}
	
	//Returns a reverse derivation of the parent nodes up to the root
	public String getQName(){
		String s = "";
		String token = ".";
		SchemaNode parent = this.parent; 
		while(parent !=  null){
			s = s + parent.getNodeName() + token;
			parent = parent.getParent();
		}
		s = SchemaThingHelper.reverseStringByToken(s,token);
		s = s + nodeName;
		return s;
		
	}

	private void populateAttr(Element elem) {
		NamedNodeMap eAttrs = elem.getAttributes();
		for(int i = 0; i < eAttrs.getLength(); i++){
			Attr attr = (Attr) eAttrs.item(i);
			attrs.put(attr.getName(), attr.getValue());
		}
	}
}
