/*
 * Holds every resolved schema node in a TreeMap keyed by qualified name. The constructor fills it
 * once from SchemaThingHelper and adds one extra node for the TTVSpec wrapper class. The list
 * methods read the map in sorted key order, and the lookup methods scan it linearly to get from an
 * object's class or from a node back to its entry.
 */
package com.sysavio.marvin.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/******************************************************************************************************************************
 * 
 * SchemaThing:  Holds the entire schema in memory along with helper methods to access it.  Does mapping between
 * a Java class and corresponding schema node.
 * 
 *******************************************************************************************************************************/
public class SchemaThing {
	Map<String, SchemaNode> map;

	public SchemaThing(){
		String path = "/"; 
		// The leading slash makes the helper's getResourceAsStream look up the schema from the
		// classpath root.
		String filepath = path + "schema" + "/" + "TTVSpec.xsd";
		String pkgname = "com.sysavio.ttvschema";
		populate(filepath, pkgname);
	}

	public SchemaThing(String filepath, String pkgname){
		populate(filepath, pkgname);
	}

	private void populate(String filepath, String pkgname){
		try {
			SchemaThingHelper sth = new SchemaThingHelper(); 
			// The map is assigned before anything can throw, so after a failure later calls see an
			// empty or partly filled map rather than null. If the class load fails, the helper's
			// nodes stay but the TTVSpec node is missing.
			map = new TreeMap<String, SchemaNode>();
			map.putAll(sth.getMap(filepath, pkgname));

			//Adding TTVSpec metadata wrapper class and schema node explicitly.
			SchemaNode node = new SchemaNode("TTVSpecComplexType");
			Class c = Class.forName("com.sysavio.ttvschema.TTVSpec");
			node.setMappedClass(c);
			node.setSimpleType(false);
			map.put("TTVSpecComplexType", node);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List <String>getClassMapList(){
		List list = new ArrayList(); 
		Iterator<SchemaNode> itr = map.values().iterator();
		while(itr.hasNext()){
			SchemaNode node = itr.next();
			// getQName is computed from the node's parent chain at call time, not read from the
			// key; the added TTVSpec node has no parent, so it yields its bare name.
			list.add(node.getQName());
		}
		return list;

	}
	public List <String>getComplexSchemaMapList(){
		List list = new ArrayList(); 
		Iterator<String> itr = map.keySet().iterator();
		while(itr.hasNext()){
			String key = itr.next();
			SchemaNode node = map.get(key);
			if(!node.isSimpleType()){
				list.add(key);
			}
		}
		return list;

	}
	
	public List <String>getSimpleSchemaMapList(){
		List list = new ArrayList(); 
		Iterator<String> itr = map.keySet().iterator();
		while(itr.hasNext()){
			SchemaNode node = map.get(itr.next());
			if(node.isSimpleType()){
				list.add(node.getQName());
			}
		}
		return list;

	}
	public List <String>getSchemaMapList(){
		List list = new ArrayList(); 
		Iterator<String> itr = map.keySet().iterator();
		while(itr.hasNext()){
			list.add(itr.next());
		}
		return list;


	}

	public SchemaNode getSchemaNodeByName(String qname){
		return map.get(qname);
	}

	public SchemaNode getSchemaNodeByObject(Object obj){
		Iterator<String> itr = map.keySet().iterator();
		while(itr.hasNext()){
			String o = itr.next();
			SchemaNode node = map.get(o);
			Class<Object> c = node.getMappedClass();
			// Matches the exact runtime class, not subclasses, and returns the first node in key
			// order; obj must not be null.
			if(c != null && c.equals(obj.getClass())){
				return node;
			}
		}
		return null;
	}

	public String getStringBySchemaNode(SchemaNode node){
		Iterator<String> itr = map.keySet().iterator();
		while(itr.hasNext()){
			String o = itr.next();
			SchemaNode test = map.get(o);
			if(test.equals(node)){
				return o;
			}
		}
		return null;
	}
	
	public static void main(String[] args) {

	}
}
