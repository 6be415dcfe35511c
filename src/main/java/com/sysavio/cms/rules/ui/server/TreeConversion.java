/*
 * Builds a tree of TreeItem nodes from dotted names such as "a.b.c", where each segment becomes a
 * node under the node for its prefix. TreeCreator keeps every node in one map keyed by its full
 * dotted name, so a prefix that appears again reuses its node, and missing ancestors are created
 * on demand. main feeds the schema names into a fresh creator and prints the root.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.marvin.metadata.SchemaThing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TreeConversion {

	
	@Test
	public void initTree(){

	}
	
	@Test
	public void getEmptyList(){
	
	}
	
	public static void main(String args[]){
		SchemaThing sc = new SchemaThing();
		List<String> scList = sc.getSchemaMapList();
		
		TreeCreator creator = new TreeCreator();
		
		TreeItem root = new TreeItem("", "root");
		TreeItem tree = creator.populateTree(root, scList);
		System.out.println(tree);
	}
	
	public static class TreeCreator{
		
		/**
		 * Maps each full dotted name to its node; the empty name maps to the node created above
		 * top-level names.
		 */
		Map<String, TreeItem> m = new HashMap<String, TreeItem>();
		
		private String getParentString(String name){
			// "a.b.c" gives "a.b"; "a", or a name whose only dot is at position 0, gives "".
			return (name.indexOf('.') > 0) ? name.substring(0, name.lastIndexOf('.')) : "";
		}
		
		private String getNodeString(String name){
			// "a.b.c" gives "c"; a name with no dot after position 0 is returned whole.
			return (name.indexOf('.') > 0) ? name.substring(name.lastIndexOf('.') + 1) : name;
		}
		
		private TreeItem createParentNode(String n){
			System.out.println("    CREATING: " + n);
			TreeItem newNode = new TreeItem(n, getNodeString(n));
			m.put(n, newNode);
			return newNode;
		}
		
		// Finds the parent node of a dotted name, creating missing ancestors recursively
		private TreeItem getParentNode(String s){
			String p = getParentString(s);
			TreeItem topnode = m.get(p);
			if(topnode == null){
				topnode = createParentNode(p);
				// The empty prefix ends the recursion. For "a.b.c", the nodes "a.b", "a" and ""
				// are created in turn, and each is linked under the next one.
				if(p.length() > 0){
					TreeItem subnode = getParentNode(getParentString(s));
					subnode.addItem(topnode);
				}
			}
			return topnode;
		}
		
		private void add(String s){
	
			TreeItem i = new TreeItem(s, getNodeString(s));
			TreeItem parentNode = getParentNode(s);
			// Stored after the parent lookup, so it replaces any node already mapped under the
			// same name, while the earlier node stays attached to its parent.
			m.put(s, i);
			parentNode.addItem(i);
		}
		
		public TreeItem populateTree(TreeItem tree, List<String> l){
			
			Iterator<String> itr = l.iterator();
			while(itr.hasNext()){
				String s = itr.next();
				add(s);
			}

			// HashMap order, so the order of the root's children is unspecified.
			Iterator<TreeItem> itr2 = m.values().iterator();
			while(itr2.hasNext()){
				TreeItem curr = itr2.next();
				// Every node with no dot after position 0, including the "" node, is attached to
				// the given root.
				if(curr.qname.indexOf(".") <=0)
					tree.addItem(curr);
			}
			return tree;
		}
		
	}
	
	public static class TreeItem{
		/**
		 * Full dotted name, used as the map key and to tell top-level nodes apart.
		 */
		String qname;
		String item;
		List<TreeItem> items = new ArrayList<TreeItem>();
		
		public TreeItem(String n, String item){
			this.qname = n;
			this.item = item;
		}
		
	    public void addItem(TreeItem s){
			items.add(s);
		}
	    
	    /**
	     * Prints one "item:qname" line for each direct child that has no dot after position 0;
	     * deeper levels are not printed.
	     */
	    public String toString(){
	    	StringBuilder b = new StringBuilder("");
	    	for(int i = 0; i < items.size(); i++){
	    		TreeItem curr = items.get(i);
	    		if(curr.qname.indexOf(".") <= 0)
	    			b.append(curr.item).append(":").append(curr.qname).append("\n");
	    	}
	    	return b.toString();
	    	
	    }
		
	}
	
}
