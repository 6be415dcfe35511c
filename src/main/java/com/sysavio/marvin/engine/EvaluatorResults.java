/*
 * Collects what a rule evaluation matched: field-tree items, the assets they came from, and those
 * assets again grouped by asset path, plus a passed flag. Each matched item has a string key at
 * the same index in matchedItemKeys, built from its asset's hashCode and an indexed xpath of its
 * root. updateMatchedItems uses these keys to find which items a newly created field belongs
 * under, then grafts the field into their trees. The add methods skip null and duplicates, and
 * mergeResults folds another result in through them, leaving passed unchanged.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import com.sysavio.marvin.actions.NormalizationActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class EvaluatorResults {
    /**
     * Parallel to matchedItems: entry i is the key of item i, and addMatchedItem and
     * setMatchedItems keep the two in step.
     */
    private List<String> matchedItemKeys = new ArrayList<String> ();
    private List<MatchedItem> matchedItems = new ArrayList<MatchedItem>();
    private List<Asset> matchedAssets = new ArrayList<Asset>(); 
    // The matched assets again, by the asset path (section type) they were matched under.
    private Map<String, List<Asset>> matchedAssetsByType = new HashMap<String, List<Asset>>();
    private boolean passed;


    public EvaluatorResults() {
        super();
        this.passed = false;
    }
    
    public EvaluatorResults(boolean passed) {
        this.passed = passed;
    }

    /**
     * Returns the live list. Adding to it directly leaves matchedItemKeys behind, so
     * updateMatchedItems would never see the new item.
     */
    public List<MatchedItem> getMatchedItems() {
        return matchedItems;
    }

    public void addMatchedItem(MatchedItem matchedItem) {
        // A duplicate is an item whose field-tree root equals an existing item's root, whatever
        // its asset.
        if (matchedItem == null || matchedItemsContainsValue(matchedItem))
            return;
        
        int hashCode = matchedItem.getAsset().hashCode();
        String name = matchedItem.getFieldTree().getRootElement().getName();
        
        // The key joins the asset's hashCode digits with buildTtvXPathWithIndices applied to the
        // root's name and the indices getBaseIndices reads down the tree.
        List<Integer> inds = getBaseIndices(matchedItem.getFieldTree());
        
        this.matchedItems.add(matchedItem);
        matchedItemKeys.add(hashCode + FieldBase.buildTtvXPathWithIndices(name, inds));
    }
    
    private boolean matchedItemsContainsValue(MatchedItem matchedItem) {
        for (MatchedItem mi : this.matchedItems) {
            FieldTreeNode rootElement = mi.getFieldTree().getRootElement();
            
            if (rootElement.equals(matchedItem.getFieldTree().getRootElement()))
                return true;
        }
        return false;
    }

    /**
     * The list is kept as given, not copied, and duplicates are not removed. The keys are rebuilt
     * from scratch: they stay empty for a null list and are null for null entries.
     */
    public void setMatchedItems(List<MatchedItem> matchedItems) {
        this.matchedItems = matchedItems;
        this.matchedItemKeys = new ArrayList<String>();
        if (matchedItems == null)
            return;
        for (MatchedItem mi : matchedItems) {
            matchedItemKeys.add(mi == null ? null : mi.getAsset().hashCode()
                    + FieldBase.buildTtvXPathWithIndices(mi.getFieldTree().getRootElement().getName(), getBaseIndices(mi.getFieldTree())));
        }
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
    
    public boolean passed() {	        
        return passed;	        
    }

    public List<Asset> getMatchedAssets() {
        return matchedAssets;
    }

    /**
     * Records an asset matched under the given asset path (section type).
     */
    public void addMatchedAsset(String assetType, Asset matchedAsset) {
        if (matchedAsset == null)
            return;
        addMatchedAsset(matchedAsset);
        List<Asset> assets = matchedAssetsByType.get(assetType);
        if (assets == null) {
            assets = new ArrayList<Asset>();
            matchedAssetsByType.put(assetType, assets);
        }
        for (Asset asset : assets) {
            if (asset == matchedAsset)
                return;
        }
        assets.add(matchedAsset);
    }

    /**
     * The assets matched under this asset path, including those that actions added to them.
     */
    public List<Asset> getMatchedAssets(String assetType) {
        List<Asset> assets = matchedAssetsByType.get(assetType);
        // A missing path gives a new empty list that is not stored, so adding to it records
        // nothing. A present path gives the stored list itself.
        return assets == null ? new ArrayList<Asset>() : assets;
    }

    /**
     * An asset that an action added: later actions on matched assets of its type act on it too.
     */
    public void addNewAsset(Asset asset) {
        addMatchedAsset(NormalizationActions.getFullAssetType(asset), asset);
    }

    /**
     * The fields at the xpath in the matched field trees and matched assets of this asset path.
     */
    public List<Field> getMatchedFields(String assetType, String xpath) {
        // Fields from this path's matched items come first, then fields of the path's matched
        // assets, and a field already collected by equals is skipped. A null assetType throws
        // NullPointerException once any item exists.
        List<Field> fields = new ArrayList<Field>();
        for (MatchedItem mi : matchedItems) {
            if (assetType.equals(mi.getAssetPath())) {
                // The nodes' own fields, which the actions change (the traversal's are copies).
                for (FieldTreeNode node : mi.getFieldTree().toList()) {
                    Field field = node.getField();
                    if (field != null && xpath.equals(field.getTtvXPath()) && !fields.contains(field))
                        fields.add(field);
                }
            }
        }
        for (Asset asset : getMatchedAssets(assetType)) {
            for (Field field : asset.getFields()) {
                if (xpath.equals(field.getTtvXPath()) && !fields.contains(field))
                    fields.add(field);
            }
        }
        return fields;
    }

    public void addMatchedAsset(Asset matchedAsset) {
        if (matchedAsset == null)
            return;
        for (Asset asset : matchedAssets) {
            if (asset == matchedAsset)
                return;
        }
        this.matchedAssets.add( matchedAsset );
    }
    
    public void updateMatchedItems(Field field, List<String> fieldTokenizededPath) {
        // Both sides end in "/", so an item key matches only when it ends on a "/" boundary of the
        // field's key, not partway through a name or index.
        String key = field.getParentAsset().hashCode() + field.getTtvXPathWithIndices();
        for (int i = 0; i < matchedItemKeys.size(); i++) {
            key += "/";
            if (key.startsWith(matchedItemKeys.get(i) + "/")) {
                // Grafting starts at the root's first child at path position 1, so every matching
                // item's root must have at least one child.
                FieldTreeNode node = matchedItems.get(i).getFieldTree().getRootElement().getChildren().get(0);
                addFieldToFieldTree(node, field, fieldTokenizededPath, 1);
            }
        }
    }
    
    /**
     * Returns false when this node's name or index differs from the field's at fieldIndicePos, so
     * the caller tries the next sibling. Otherwise each child is tried one level deeper, and if
     * none accepts, a branch built from the next position is attached here. Example: path [Asset,
     * Title, Name] with indices [1, 2, 1], at node Title index 2, position 1, with no child
     * accepting: a leaf Name index 1 is added under Title.
     */
    private boolean addFieldToFieldTree(FieldTreeNode node, Field field, List<String> fieldTokenizededPath, int fieldIndicePos) {
        boolean added = false;
        // determine name and index
        if (node.getName().equals(fieldTokenizededPath.get(fieldIndicePos)) && node.getCurrentIndex().equals(field.getIndices().get(fieldIndicePos))) {
            // this could be the position for a new kid, check children first...
            int i = 0;
            List<FieldTreeNode> children =  node.getChildren();
            while(!added && i < children.size()) {
                added = addFieldToFieldTree(children.get(i), field, fieldTokenizededPath, fieldIndicePos + 1);
                i++;
            }
            if (!added) {
                added = true;
                // build new node here
                FieldTreeNode newNode = buildFieldTreeNode(field, fieldTokenizededPath, fieldIndicePos + 1);
                node.addChild(newNode);
            }
        }
        return added;
    } 
   
    // Builds nodes starting at tokenizedXpath[currPos], not at tokenizedXpath[0].
    private FieldTreeNode buildFieldTreeNode(Field field, List<String> tokenizedXpath, int currPos) {
        FieldTreeNode root = null, curr=null;
        for (int i = currPos; i < tokenizedXpath.size()-1; i++) {
            FieldTreeNode fieldTreeNode = new FieldTreeNode();
            fieldTreeNode.setName(tokenizedXpath.get(i));
            fieldTreeNode.setCurrentIndex(field.getIndices().get(i));
            if (curr == null) {
                root = fieldTreeNode;
                curr = fieldTreeNode;
            }
            else {
                curr.addChild(fieldTreeNode);
                curr = fieldTreeNode;
            }
        } 
        int finalPos = tokenizedXpath.size()-1;
        FieldTreeNode fieldTreeNode = new FieldTreeNode();
        fieldTreeNode.setField(field);
        String name = tokenizedXpath.get(finalPos);
        if (name.startsWith("@")) {
            name = name.substring(1);
            fieldTreeNode.setAttribute(true);
        }
        fieldTreeNode.setName(tokenizedXpath.get(finalPos));
        if (finalPos < field .getIndices().size())
        	fieldTreeNode.setCurrentIndex(field.getIndices().get(finalPos));
        else
        	fieldTreeNode.setCurrentIndex(1);
        if (curr == null) {
            return fieldTreeNode;
        }
        else {
            curr.addChild(fieldTreeNode);                
        }
        return root;
    }
    
    /**
     * Depth is the number of "/"-separated parts of the root's name. When the first child is not
     * named Fields (any case), a leading 1 stands in for one part. Example: root "a/b/c" whose
     * first child Item has index 4 and an only child with index 2 gives [1, 4, 2]. The walk stops
     * at a node with no children or several, so the list can be shorter than the name.
     */
    private List<Integer> getBaseIndices(FieldTree tree) {
        List<Integer> indices = new ArrayList<Integer>();
        String name = tree.getRootElement().getName();
        
        StringTokenizer tokenizer = new StringTokenizer(name,  "/");
        
        FieldTreeNode startingNode = tree.getRootElement().getChildren().get(0);
        int depth = tokenizer.countTokens();
        if (!startingNode.getName().equalsIgnoreCase("Fields")) {
            depth--;
            indices.add(1);
        }
        getBaseIndices(startingNode, indices, depth);
        return indices;
    }

    private void getBaseIndices(FieldTreeNode node, List<Integer> indices, int depth) {
        List<FieldTreeNode> children = node.getChildren();
        if (depth > 0) {
            indices.add(node.getCurrentIndex());
            if (children.size() == 1) {
                depth--;
                getBaseIndices(children.get(0), indices, depth);
            }
        }
    }
    
    
    /**
     * The other result's passed flag is ignored. Everything goes through the de-duplicating adds,
     * so merging the same result twice adds nothing new.
     */
    public void mergeResults(EvaluatorResults evalResult) {
         
        for (MatchedItem mi : evalResult.getMatchedItems()) {
            addMatchedItem(mi);
        }
        
        for (Asset asset : evalResult.getMatchedAssets()) {
            addMatchedAsset( asset );
        }
        
        for (Map.Entry<String, List<Asset>> entry : evalResult.matchedAssetsByType.entrySet()) {
            for (Asset asset : entry.getValue()) {
                addMatchedAsset(entry.getKey(), asset);
            }
        }
    }

}
