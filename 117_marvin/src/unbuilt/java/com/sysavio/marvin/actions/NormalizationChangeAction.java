package com.sysavio.marvin.actions;

import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.udt.GenericType;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Sets a typed value at an xpath on assets or matched field trees, adding a new field wherever no
 * existing field along the path matches.
 */
public class NormalizationChangeAction {
	private String sectionType;
	private String rootxpath;
	private String xpath;
	private Boolean forMatched;
	private GenericType value;
	private EvaluatorResults evalResults;
	private Title title;
	
	public NormalizationChangeAction(String sectionType, String rootxpath, String xpath, Boolean forMatched, GenericType value, EvaluatorResults evalResults, Title title){
		this.sectionType = sectionType;
		this.rootxpath = rootxpath;
		this.xpath = xpath;
		this.forMatched = forMatched;
		this.value = value;
		this.evalResults = evalResults;
		this.title = title;
	}


	public void change(){
		List<String> tokenizededPath = tokenizeXpath(xpath);
		// When sectionType and rootxpath differ, matched field trees rooted at rootxpath are
		// changed; otherwise assets of sectionType are changed directly.
		if(!sectionType.equals(rootxpath)){
			for(FieldTree matchedItem : evalResults.getMatchedItems()){
				FieldTreeNode root = matchedItem.getRootElement();
				if(root.getName().equals(rootxpath)) {
					// for each matched item, act on the only asset it returns
					Asset asset = getMatchedItemAsset(root);
					// test that we've found the correct node for the change to take place
					FieldTreeNode startingNode = root.getChildren().get(0);
					List<Integer> indices = new ArrayList<Integer>();
					// The root level starts at index 1; walkTree appends one index for each node
					// it visits.
					indices.add(1);
					if((asset != null) && startingNode.getName().equals(tokenizededPath.get(1))) walkTree(1, tokenizededPath, startingNode, xpath, value, indices, asset);
				}
			}
		} else {
			// act on each asset that matched
			List<Asset> affectedAssets;
			// With forMatched false, every asset of sectionType under the title is changed, not
			// only the matched ones.
			if(forMatched){
				affectedAssets = new ArrayList<Asset>();
				for(Asset a : evalResults.getMatchedAssets()){
					if (a.getAssetType().equals(sectionType)) affectedAssets.add(a);
				}
			} else { affectedAssets = title.getAsset().getAllAssetsOfType(sectionType); }
			
			for(Asset affectedAsset: affectedAssets){
				FieldTreeNode root = affectedAsset.getFieldTree().getRootElement();
				if(root.getName().equals(tokenizededPath.get(0))) walkTree(0, tokenizededPath, root, xpath, value, new ArrayList<Integer>(), affectedAsset);
			}
		}
	}
	
	/**
	 * Depth-first search that returns the parent asset of the first field found, or null when the
	 * subtree holds no field.
	 */
	private Asset getMatchedItemAsset(FieldTreeNode node) {
		if(node.getField() != null){
			return node.getField().getParentAsset();
		} else if(node.getChildren() != null){
			for(FieldTreeNode child : node.getChildren()){
				Asset childResult = getMatchedItemAsset(child);
				if(childResult != null)
					return childResult;
			}
		} 
		return null;
	}
	
	
	/**
	 * Always returns true: if no field along the path equals xpath, a new field is built and added
	 * at this node.
	 */
	private boolean walkTree(int listPos, List<String> tokenizedXpath, FieldTreeNode node, String xpath, GenericType value, List<Integer> indices, Asset asset){
		// traverse to the bottom of the field tree to get the field and see if it matches the xpath of the change
		// if it does, set the value
		// NOTE - the incoming xpath String provided by the user has namespace cruft in front of each node, so be sure to strip it off (if necessary)
		
		List<FieldTreeNode> children = node.getChildren();
		Field currField = node.getField();
		boolean addedOrChanged = false;
		int newPos = listPos+1;
		
		// The indices list is shared across the recursion, so the index pushed here is removed
		// before returning.
		indices.add(node.getCurrentIndex());
				
		if((currField != null) && currField.getTtvXPath().equals(xpath)){ // a match!
			// take the FieldType value provided by the user and set the field's value to it
			currField.setTypedValue(value.getTypedObject());
			addedOrChanged = true;
		} else if(children != null && children.size() > 0 && newPos < tokenizedXpath.size()){
			for(FieldTreeNode child : children){
				if((tokenizedXpath.get(newPos).equals(child.getName())) && walkTree(newPos, tokenizedXpath, child, xpath, value, indices, asset)) addedOrChanged = true;
			}
		}
		
		if(!addedOrChanged){
			// Copy the path so that padding does not change the shared list.
			List<Integer> newIndices = cloneIndices(indices);			
			int stopPos = tokenizedXpath.size();
			
			// A trailing attribute token gets no index of its own. For tokens [a,b,c,@d] at newPos
			// 2, only one 1 is added.
			if(tokenizedXpath.get(tokenizedXpath.size()-1).startsWith("@")) stopPos--;
			
			for(int i = newPos; i<stopPos; i++){
				newIndices.add(1);
			}
			
			Field field = buildField(newIndices, xpath, value);
			asset.addField(field);
			evalResults.updateMatchedItems(field, tokenizedXpath);
			addedOrChanged = true;
		}
		
		indices.remove(indices.size()-1);
		return addedOrChanged;
	}
	
	private Field buildField(List<Integer> indices, String xpath, GenericType value){
		Field field = new Field();
		field.setTtvXPath(xpath);
		field.setIndices(indices);
		field.setTypedValue(value.getTypedObject());
		
		return field;
	}
	
	private List<String> tokenizeXpath(String xpath){
		List<String> tokens = new ArrayList<String>();
	    StringTokenizer tokenizer = new StringTokenizer(xpath, "/", false);
	    while (tokenizer.hasMoreTokens()){
	    	String str = tokenizer.nextToken();
			// Only the "tns:" prefix is stripped. StringTokenizer drops empty segments, so
			// "/a//tns:b" gives [a,b].
			if (str.startsWith("tns:")) str = str.substring(4);
	    	tokens.add(str);
	    }
		return tokens;

	}
	
	private List<Integer> cloneIndices(List<Integer> indices){
		List<Integer> result = new ArrayList<Integer>();
		for(Integer index : indices){ result.add(index); }
		return result;
	}
}
