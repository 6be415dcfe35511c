/*
 * Adds a field with a given value at an xpath inside assets, but only where the schema cardinality
 * of the target node leaves room for one more occurrence. add chooses the assets in one of three
 * ways: matched items under a root xpath, matched assets of the section type, or every asset of
 * the title along the section type's lineage. For each asset it calls walkTree, which descends the
 * field tree one xpath token at a time and reads the cardinality list from getNodeCardinality at
 * the same index as the token. The new field's index path is built in a shared list that is pushed
 * on entry and popped on exit.
 */
package com.sysavio.marvin.actions;

import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.engine.MatchedItem;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.metadatamanager.search.XpathNodeCardinality;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class NormalizationAddFieldAction {

	private String sectionType;  // The section type to apply to, Asset, Episode, Season, Series, etc
	private String rootxpath;  // Context of the xpath if apply to matched
	private String xpath;  // The xpath to add
	private Boolean forMatched; // True if add for matched asset for false for all matching
	private String value;
	private EvaluatorResults evalResults; 
	private Title title; // Need for apply to all query
	
	
	public NormalizationAddFieldAction(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value, EvaluatorResults evalResults, Title title) {
		this.sectionType = sectionType;
		this.rootxpath = rootxpath;
		this.xpath = xpath;
		this.forMatched = forMatched;
		this.value = value;
		this.evalResults = evalResults;
		this.title = title;
	}


	/**
	 * Gets one cardinality entry per node along the section and xpath, then drops the leading
	 * entries that come before the xpath's first node, so that entry k lines up with token k. The
	 * xpath is expected to begin with "/", which makes split element 1 its first segment. If that
	 * node is never found, every entry is removed.
	 */
	private List<XpathNodeCardinality> getNodeCardinality() {
		SearchSchemaHelper ssh = new SearchSchemaHelper();
		List<XpathNodeCardinality> nodes;
		try {
			nodes = ssh.getXpathCardinality(sectionType, xpath);
		} catch (SearchValidationException e) {
			throw new RuntimeException(e);
		}
		
		//  Remove the leading root nodes that come before the first node of the xpath
		int i = 0;
		String firstNode = xpath.split("/")[1];
		while ((i < nodes.size()) && !firstNode.equals(nodes.get(i).getNodeName())) { i++; }
		nodes.subList(0, i).clear(); 
	
		return nodes;
	}
	

	
	public void add() {
		
		List<String> tokenizededPath = tokenizeXpath(xpath);
		List<XpathNodeCardinality> nodeCardinalities = getNodeCardinality();
		// With a root xpath, the walk starts below each matched item's root and may add on every
		// branch. Without one, the walk starts at each asset's root and stops after the first add
		// in that asset.
		if (forMatched && !rootxpath.isEmpty()) {
			List<String> tokenizedRootXpath = tokenizeXpath(rootxpath);  // our starting point unless we can get the root asset
			for (MatchedItem matchedItem : evalResults.getMatchedItems()) {
				String assetType = matchedItem.getAssetPath();
				FieldTreeNode root = matchedItem.getFieldTree().getRootElement();
				// The asset is taken from the first node, searched depth-first, that carries a
				// field.
				if (root.getName().equals(rootxpath) && assetType.equals(sectionType)) {	
					Asset asset = getMatchedItemAsset(root);
					FieldTreeNode startingNode = root.getChildren().get(0);
					// The index path begins with 1 for the root, then follows first children down
					// the root xpath, skipping its first and last tokens. For example, a
					// three-token root xpath runs the loop once, records the first child's index,
					// and starts walkTree at position 2, where the walk adds the grandchild's
					// index.
					List<Integer> indices = new ArrayList<Integer>();
					indices.add(1);
					int i = 1;
					while (i < tokenizedRootXpath.size() - 1) {  // skip the first and last 
						indices.add(startingNode.getCurrentIndex());
						startingNode = startingNode.getChildren().get(0);
						i++;
					}

					walkTree(i, tokenizededPath, nodeCardinalities, startingNode, xpath, value, indices, asset, false);		
				}
			}

				
		} else {
			
			List<Asset> affectedAssets;
			
			if (forMatched) {
				affectedAssets = new ArrayList<Asset>();
				for (Asset matchedAsset : evalResults.getMatchedAssets()) {
					if (matchedAsset.getPath().equals(sectionType)) {
						affectedAssets.add(matchedAsset);
					}
				}
			} else {
				// All assets of the title along the section type's lineage, with the section type
				// split on "/".
				affectedAssets = title.getAsset().getAllAssetsWithLineage(Arrays.asList(sectionType.split("/")));
			}
			
			for (Asset affectedAsset : affectedAssets) {
				FieldTreeNode root = affectedAsset.getFieldTree().getRootElement();
				// Only assets whose tree root matches the xpath's first token are walked, starting
				// at position 0 with an empty index path.
				if (root.getName().equals(tokenizededPath.get(0))) {		
					walkTree(0, tokenizededPath, nodeCardinalities, root, xpath, value, new ArrayList<Integer>(), affectedAsset, true);		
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
	 * Counts the children that match the next token, treating an "@" token as the name of an
	 * attribute child, and adds a field when the count is below the schema cardinality. It then
	 * recurses into the matching children, unless onlyAddOne is set and a field was already added.
	 * Returns whether anything was added in this subtree.
	 */
	private boolean walkTree(int listPos, List<String> tokenizedXpath, List<XpathNodeCardinality> nodeCardinalities,
			FieldTreeNode node, String xpath, String value, List<Integer> indices, Asset asset, boolean onlyAddOne) {
		boolean added = false;
		
		List<FieldTreeNode> children = node.getChildren();
		int numberNodes = 0;
		int newPos = listPos + 1;
		int newNodeCardinality = nodeCardinalities.get(newPos).getCardinality();
		// Popped before return, so sibling calls and the caller see the same prefix they passed
		// in.
		indices.add(node.getCurrentIndex());
		
		String tokenXpath = tokenizedXpath.get(newPos);
		List<FieldTreeNode> matchingChildren = new ArrayList<FieldTreeNode>();
		if (children != null && children.size() > 0) {
			for (FieldTreeNode child : children) {
				
				if (child.isAttribute() && tokenXpath.startsWith("@")) {
					tokenXpath = tokenXpath.substring(1);
				}
				
				if (tokenXpath.equals(child.getName())) {
					numberNodes++;	
					matchingChildren.add(child);
				} 
			}
		}
		
		if (numberNodes < newNodeCardinality) {
			List<Integer> newIndices = cloneIndices(indices);
			int stopPos = tokenizedXpath.size();
			if (tokenizedXpath.get(tokenizedXpath.size() - 1).startsWith("@")) {
				stopPos--;
			}
			
			// The new node takes the next free position (count + 1), and each deeper element level
			// starts at 1; a trailing attribute token adds no index. Example: tokens A/B/C at node
			// A with index 1 and no B children give [1, 1, 1], or [1, 1] when the last token is
			// @C.
			newIndices.add(numberNodes + 1);
			for (int i = newPos + 1; i < stopPos; i++) {
				newIndices.add(1);
			}
			Field field = buildField(newIndices, xpath, value);			
			asset.addField(field);	
			
			evalResults.updateMatchedItems(field, tokenizedXpath);
			added = true;
		}

		if (!onlyAddOne || !added) {  // We only want to add, the value once in the asset type if not for matched exists.
			// Recursion stops one token before the end, because the last token is only ever added,
			// never descended into.
			if (newPos < tokenizedXpath.size() - 1) { // -1 is the last field and we don't want this since we just added
				for (FieldTreeNode child : matchingChildren) {	
					if (walkTree(newPos, tokenizedXpath, nodeCardinalities, child, xpath, value, indices, asset, onlyAddOne)) {
						added = true;
						if (onlyAddOne) {  
							break;
						}
					}
				}
			}	
		}
		
		indices.remove(indices.size() - 1);
		
		return added;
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
	 * Copies the shared index path so the new field keeps its own list after walkTree pops
	 * entries.
	 */
	private List<Integer> cloneIndices(List<Integer> indices) {
		List<Integer> result = new ArrayList<Integer>();
		for (Integer index :indices) {
			result.add(index);
		}
		return result;
	}
	

}
