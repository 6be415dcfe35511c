/*
 * Sets a given value on each field found at an xpath in the chosen assets, and adds the field on
 * matching branches that lack it. change selects the assets from matched items under a root xpath,
 * from matched assets whose type is the last part of the section type, or from all of the title's
 * assets along the section type's lineage. It then calls walkTree on each asset. walkTree descends
 * the field tree by xpath token, overwrites fields whose xpath equals the target, and where a
 * branch has none, adds a new field at the deepest node it reached. The index path is a shared
 * list that is pushed on entry and popped on exit.
 */
package com.sysavio.marvin.actions;

import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.engine.MatchedItem;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class NormalizationChangeAction {

	private String sectionType;  // The section type to apply to, Asset, Episode, Season, Series, etc
	private String rootxpath;  // Context of the xpath if apply to matched
	private String xpath;  // The xpath to add
	private Boolean forMatched; // True if add for matched asset for false for all matching
	private String value;
	private EvaluatorResults evalResults; 
	private Title title; // Need for apply to all query
	
	
	public NormalizationChangeAction(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value, EvaluatorResults evalResults, Title title) {
		this.sectionType = sectionType;
		this.rootxpath = rootxpath;
		this.xpath = xpath;
		this.forMatched = forMatched;
		this.value = value;
		this.evalResults = evalResults;
		this.title = title;
	}


	
	public void change() {
		
		List<String> tokenizededPath = tokenizeXpath(xpath);
		
		if (forMatched && !rootxpath.isEmpty()) {
			for (MatchedItem matchedItem : evalResults.getMatchedItems()) {
				String assetType = matchedItem.getAssetPath();
				FieldTreeNode root = matchedItem.getFieldTree().getRootElement();
				if (root.getName().equals(rootxpath) && assetType.equals(sectionType)) {	
					Asset asset = getMatchedItemAsset(root);
					FieldTreeNode startingNode = root.getChildren().get(0);
					List<Integer> indices = new ArrayList<Integer>();
					indices.add(1);
					// The walk starts at the root's first child at token 1, with 1 as the root's
					// index. It runs only when an asset was found and that child's name matches
					// the xpath's second token.
					if ((asset != null) && startingNode.getName().equals(tokenizededPath.get(1))) {

						walkTree(1, tokenizededPath, startingNode, xpath, value, indices, asset);		
					}
				}
			}			
		} else {
		
			List<Asset> affectedAssets;
			
			if (forMatched) {
				affectedAssets = new ArrayList<Asset>();
				for (Asset matchedAsset : evalResults.getMatchedAssets()) {
					
					// For example, a section type of "Series/Season" keeps matched assets of type
					// "Season".
					String[] types = sectionType.split("/");
					if (matchedAsset.getAssetType().equals(types[types.length - 1])) {
						affectedAssets.add(matchedAsset);
					};
				}
			} else {
				affectedAssets = title.getAsset().getAllAssetsWithLineage(Arrays.asList(sectionType.split("/")));
			}
			
			for (Asset affectedAsset : affectedAssets) {
				FieldTreeNode root = affectedAsset.getFieldTree().getRootElement();
				if (root.getName().equals(tokenizededPath.get(0))) {		
					walkTree(0, tokenizededPath, root, xpath, value, new ArrayList<Integer>(), affectedAsset);		
				}	
			}
		}
	}
	
	
	/**
	 * Depth-first search for the first node that carries a field; returns that field's parent
	 * asset, or null if no node has a field.
	 */
	private Asset getMatchedItemAsset(FieldTreeNode node) {

		if (node.getField() != null) {
			return node.getField().getParentAsset();
		} else if (node.getChildren() != null) {
			for (FieldTreeNode child : node.getChildren()){
				Asset childResult = getMatchedItemAsset(child);
				if (childResult != null) {
					return childResult;
				}
			}
		}

		return null;
	}
	
	
	/**
	 * Always returns true, because either a field at or below this node was changed or a new field
	 * is added here. A child that finds nothing adds its own field and returns true, so its parent
	 * does not add a second one.
	 */
	private boolean walkTree(int listPos, List<String> tokenizedXpath, FieldTreeNode node, String xpath, String value, List<Integer> indices, Asset asset) {
		
		List<FieldTreeNode> children = node.getChildren();
		Field currField = node.getField();
		boolean addedOrChanged = false;
		int newPos = listPos + 1;
		indices.add(node.getCurrentIndex());
		
		// A field with exactly the target xpath is changed in place, and its children are not
		// visited.
		if ((currField != null) && (currField.getTtvXPath().equals(xpath))) {
			currField.setValue(value);			
			addedOrChanged = true;
		} else if (children != null && children.size() > 0 && newPos < tokenizedXpath.size()) {
			for (FieldTreeNode child : children) {
				String tokenXpath = tokenizedXpath.get(newPos);
				if (child.isAttribute() && tokenXpath.startsWith("@")) {
					tokenXpath = tokenXpath.substring(1);
				}
				
				if (tokenXpath.equals(child.getName()) && walkTree(newPos, tokenizedXpath, child, xpath, value, indices, asset)) {		
					addedOrChanged = true;
				} 
			}
		}
		
		// Example: tokens A/B/C where node B has indices [1, 2] and no C child. Here newPos is 2,
		// so one 1 is appended and the field gets [1, 2, 1]; if the last token is @C, stopPos
		// drops to 2 and the field gets [1, 2].
		if (!addedOrChanged) {
			List<Integer> newIndices = cloneIndices(indices);
			int stopPos = tokenizedXpath.size();
			if (tokenizedXpath.get(tokenizedXpath.size() - 1).startsWith("@")) {
				stopPos--;
			}
			for (int i = newPos; i < stopPos; i++) {
				newIndices.add(1);
			}
			Field field = buildField(newIndices, xpath, value);			
			asset.addField(field);		
			evalResults.updateMatchedItems(field, tokenizedXpath);
			addedOrChanged = true;
		}
		
		indices.remove(indices.size() - 1);
		
		return addedOrChanged;
	}
	
	
	private Field buildField(List<Integer> indices, String xpath, String value) {
		
		Field field = new Field();
		
		field.setTtvXPath(xpath);
		field.setIndices(indices);
		field.setValue(value);
		
		return field;
	}
	
	
	private List<String> tokenizeXpath(String xpath) {
		
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(xpath, "/", false);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.startsWith("tns:")) {
				token = token.substring(4);
			} 
			tokens.add(token);
		}	
		
		return tokens;
	}
	
	
	/**
	 * Gives the new field its own copy of the index path, which walkTree keeps popping afterwards.
	 */
	private List<Integer> cloneIndices(List<Integer> indices) {
		List<Integer> result = new ArrayList<Integer>();
		for (Integer index :indices) {
			result.add(index);
		}
		return result;
	}
	

}
