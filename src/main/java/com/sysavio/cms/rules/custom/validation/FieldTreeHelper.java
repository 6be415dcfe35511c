/*
 * Splits metadata field trees so that each node found at a given path becomes its own tree. The
 * validation rules rely on this to examine one Source credit at a time. The public entry walks
 * each input tree through a recursive helper. The helper keeps only the branches whose node names
 * follow the path, and gives each match a chain of copied ancestors holding just that branch. Each
 * resulting chain is then placed under a fresh root.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class for the custom validation rules.
 */
public class FieldTreeHelper
{
    /**
     * These paths are compared with Field.getTtvXPath, and the role constants are compared with
     * the value of the Role/Name field.
     */
    public static String LAST_NAME = "/Fields/Sources/Source/Contact/LastName";
    public static String FIRST_NAME = "/Fields/Sources/Source/Contact/FirstName";
    public static String ROLE_NAME = "/Fields/Sources/Source/Role/Name";
    public static String SOURCE = "/Fields/Sources/Source";
    
    public static String PRODUCER = "PRODUCER";
    public static String DIRECTOR = "DIRECTOR";
    public static String ACTOR = "ACTOR";

    /**
     * Splits each field tree into separate trees, one per node matching the given xpath.
     */
    public static List<FieldTree> breakApartFieldTree(List<FieldTree> fieldTree, String xpath)
    {
        // Example: "/Fields/Sources/Source" splits into "", Fields, Sources and Source. Dropping
        // the empty first token leaves Fields, Sources and Source.
        List<String> xpathTokens = Arrays.asList(xpath.split("/"));
        xpathTokens = xpathTokens.subList(1, xpathTokens.size());   
        List<FieldTree> trees = new ArrayList<FieldTree>();
        for (FieldTree tree : fieldTree)
        {
            // Matching starts at position 1 against the root's children, so the first path name is
            // taken to be the root and is never checked. The path must therefore have at least two
            // names after the leading slash.
            List<FieldTreeNode> newTreeNodes = breakApartFieldTreeHelper(tree.getRootElement().getChildren(), xpathTokens, 1);
            for (FieldTreeNode node : newTreeNodes)
            {
                // Each match becomes its own tree under a new root that keeps the original root's
                // name and index, so a tree with three Source nodes yields three trees.
                FieldTree splitTree = new FieldTree();
                FieldTreeNode root = new FieldTreeNode();
                root.setName(tree.getRootElement().getName());
                root.setCurrentIndex(tree.getRootElement().getCurrentIndex());
                root.addChild(node);
                splitTree.setRootElement(root);
                trees.add(splitTree);
            }
        }
        return trees;
    }
    
    /**
     * Returns one node for each match under nodes, starting at xpathTokens[pos]. Nodes whose names
     * differ are dropped.
     */
    private static List<FieldTreeNode> breakApartFieldTreeHelper(List<FieldTreeNode> nodes, List<String> xpathTokens, int pos)
    {
        List<FieldTreeNode> result = new ArrayList<FieldTreeNode>();
        for (FieldTreeNode node : nodes)
        {
            String xpathToken = xpathTokens.get(pos);
            // For an attribute node, a leading @ on the path token is ignored, so "@assetId"
            // matches an attribute named assetId.
            if (node.isAttribute() && xpathToken.startsWith("@"))
                xpathToken = xpathToken.substring(1);
            
            // Because more tokens remain, the helper recurses. Each match found below gets its own
            // copy of this node, holding only that one child, so sibling matches are never joined
            // again.
            if (node.getName().equals(xpathToken) && xpathTokens.size() > pos+1)
            {
                List<FieldTreeNode> childNodes = breakApartFieldTreeHelper(node.getChildren(), xpathTokens, pos + 1);
                for (FieldTreeNode childNode : childNodes)
                {
                    FieldTreeNode brokenParent = new FieldTreeNode();
                    brokenParent.setAttribute(node.isAttribute());
                    brokenParent.setCurrentIndex(node.getCurrentIndex());
                    brokenParent.setField(node.getField());
                    brokenParent.setName(node.getName());
                    
                    List<FieldTreeNode> newChildList = new ArrayList<FieldTreeNode>();
                    newChildList.add(childNode);
                    brokenParent.setChildren(newChildList);
                    
                    result.add(brokenParent);
                }
            }
            else
            {
                // When this is the last token, the matched node itself is added with its whole
                // subtree, rather than a copy made here.
                if (node.getName().equals(xpathToken))
                {
                    result.add(node);
                }
            }
        }
        
        return result;
    }
}
