/*
 * Collects what a rule evaluation matched: field trees, each paired with an indexed path key, plus
 * assets and a pass flag. matchedItems and matchedItemKeys are parallel lists that addMatchedItem
 * and setMatchedItems keep in step. updateMatchedItems relies on that pairing to find the tree a
 * field belongs under, then grafts the field in through addFieldToFieldTree and
 * buildFieldTreeNode. Items are deduplicated by root element and assets by id, including when
 * results are merged.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class EvaluatorResults {

    /**
     * Entry i is the indexed path of tree i's root, built from the root name and getBaseIndices;
     * updateMatchedItems uses the same index to reach the tree, so both lists must change
     * together.
     */
    private List<String>  matchedItemKeys = new ArrayList<String>();
    private List<FieldTree> matchedItems = new ArrayList<>();
    private List<Asset> matchedAssets = new ArrayList<>();
    private boolean  passed;


    public EvaluatorResults() {
        passed = false;
    }

    public EvaluatorResults(boolean passed) {
        this.passed = passed;
    }

    public List<FieldTree> getMatchedItems() {
        return matchedItems;
    }

    /**
     * Null and trees whose root element equals an already stored root are ignored, so merging the
     * same result twice adds nothing.
     */
    public void addMatchedItem(FieldTree matchedItem) {
        if (matchedItem == null || matchedItemsContainsValue(matchedItem)) {
            return;
        }

        String name = matchedItem.getRootElement().getName();
        List<Integer> indices = getBaseIndices(matchedItem);

        matchedItems.add( matchedItem );
        matchedItemKeys.add(FieldBase.buildTtvXPathWithIndices(name,indices));
    }

    private boolean matchedItemsContainsValue(FieldTree fieldTree) {
        for (FieldTree ftree : matchedItems) {
            if( ftree.getRootElement().equals(fieldTree.getRootElement())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the given list itself and rebuilds every key from it; a null list leaves the keys
     * empty.
     */
    public void setMatchedItems(List<FieldTree> matchedItems) {
        this.matchedItems = matchedItems;
        matchedItemKeys = new ArrayList<String>();
        if (matchedItems != null) {
            for (FieldTree tree : matchedItems) {
                matchedItemKeys.add(FieldBase.buildTtvXPathWithIndices(tree.getRootElement().getName(), getBaseIndices(tree)));
            }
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
     * A null or an asset whose getId() matches a stored one is dropped.
     */
    public void addMatchedAsset(Asset matchedAsset) {
        if (matchedAsset == null){
            return;
        }

        for (Asset asset : matchedAssets) {
            if (asset.getId() == matchedAsset.getId() ) {
                return;
            }
        }

        matchedAssets.add(matchedAsset);
    }

    /**
     * A field belongs to item i when its indexed path equals that key or lies below it; the
     * trailing "/" on both sides stops a key such as x/y matching x/yz. Insertion starts at the
     * root's first child, at path position 1.
     */
    public void updateMatchedItems( Field field, List<String> fieldTokenizededPath)  {
        String key = field.getTtvXPathWithIndices();

        for (int i=0; i< matchedItemKeys.size(); i++) {
            key = key + "/";

            if (key.startsWith(matchedItemKeys.get(i) + "/") ) {

                   FieldTreeNode node = matchedItems.get(i).getRootElement().getChildren().get(0);
                   addFieldToFieldTree(node, field, fieldTokenizededPath,1);
            }

        }
    }



    /**
     * Returns true once the field is placed in this subtree. The node must match both the token
     * and the field index at fieldIndicePos; children are tried at the next position and the first
     * that accepts wins, else a new chain is hung here. E.g. tokens [T,A,B,C], indices [1,1,2,1]:
     * at A(1) with no child B(2), a chain B(2) to C holding the field is added.
     */
    private boolean addFieldToFieldTree( FieldTreeNode node,  Field field, List<String> fieldTokenizededPath, int fieldIndicePos ) {
        boolean added = false;

        if(node.getName().equals(fieldTokenizededPath.get(fieldIndicePos)) && node.getCurrentIndex().equals( field.getIndices().get(fieldIndicePos)) ){

            int i = 0;
            List<FieldTreeNode> children =node.getChildren();
            while(added==false && i < children.size()){
                added = addFieldToFieldTree(children.get(i), field, fieldTokenizededPath, fieldIndicePos+1);
                i++;
            }
            if(added==false) {
                added = true;
                FieldTreeNode newNode = buildFieldTreeNode(field, fieldTokenizededPath, fieldIndicePos + 1);
                node.addChild(newNode);
            }
        }
        return added;
    }



    /**
     * Intermediate nodes cover positions currPos up to the second-to-last token, then a leaf
     * carries the field, indexed 1 if the field has fewer indices than tokens. Returns the chain's
     * top, or the leaf alone when currPos is the last position.
     */
    private FieldTreeNode buildFieldTreeNode(Field field, List<String> tokenizedXpath, int currPos) {

        FieldTreeNode root = null;
        FieldTreeNode curr =null;


        for(int i=currPos; i<tokenizedXpath.size()-1; i++ ) {

            FieldTreeNode fieldTreeNode = new FieldTreeNode();
            fieldTreeNode.setName(tokenizedXpath.get(i));
            fieldTreeNode.setCurrentIndex( (Integer) field.getIndices().get(i));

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
        fieldTreeNode.setName(tokenizedXpath.get(finalPos));

        if ( finalPos < field.getIndices().size() )  {
            fieldTreeNode.setCurrentIndex( (Integer) field.getIndices().get(finalPos));
        }
        else {
            fieldTreeNode.setCurrentIndex(1);
        }




        if ( curr == null ) {
            return fieldTreeNode;
        }

        curr.addChild(fieldTreeNode);

        return root;
    }


    /**
     * Walks down from the root's first child, one level per "/" token of the root name, collecting
     * current indices; a child not named Fields adds a leading 1. E.g. A/B/C with first child B
     * gives [1, B's index, C's index], stopping early at a node with zero or several children.
     */
    private List<Integer> getBaseIndices(FieldTree tree) {
        List<Integer> indices = new ArrayList<>();
        String name = tree.getRootElement().getName();
        StringTokenizer tokenizer = new StringTokenizer( name, "/" );
        FieldTreeNode startingNode = tree.getRootElement().getChildren().get(0);
        int depth = tokenizer.countTokens();

        if ( !startingNode.getName().equalsIgnoreCase("Fields") ) {
            depth--;
            indices.add(1);
        }
        getBaseIndices(startingNode, indices, depth);
        return indices;
    }

    private void getBaseIndices(FieldTreeNode node, List<Integer> indices, int depth){
        List<FieldTreeNode> children = node.getChildren();

        if ( depth > 0 ) {
            indices.add(node.getCurrentIndex());

            if ( children.size() == 1 ) {
                depth--;
                getBaseIndices(children.get(0), indices, depth);
            }
        }
    }


    /**
     * Uses the deduplicating adders; the other result's passed flag is not merged.
     */
    public void mergeResults(EvaluatorResults evalResult) {

        for (FieldTree ftree : evalResult.getMatchedItems()) {
            this.addMatchedItem(ftree);
        }

        for (Asset asset : evalResult.getMatchedAssets()) {
            this.addMatchedAsset(asset);
        }
    }

}
