/*
 * Holds a tree of named nodes rooted at a Fields element and turns it into flat lists.
 * breadthFirstTraversal numbers each node among same-named siblings, and depthFirstTraversal reads
 * those numbers back as the index lists of the Field objects it builds. So the numbering pass
 * should run before fields are extracted, or the indices will reflect whatever numbers the nodes
 * already hold.
 */
package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FieldTree {
    private FieldTreeNode rootElement = new FieldTreeNode();
    private static final String _TNS = "/";
    private static final String _OPENING_BRACE = "{";
    private static final String _CLOSING_BRACE = "}";
    private static final String _ATTRIBUTE = "/@";

    public FieldTree() {
        super();
        rootElement.setName("Fields");
        rootElement.setCurrentIndex(1);
    }

    public FieldTree(String rootName, Integer rootCount) {
        rootElement.setName(rootName);
        rootElement.setCurrentIndex(rootCount);
    }

    public FieldTreeNode getRootElement() {
        return rootElement;
    }

    public void setRootElement(FieldTreeNode rootElement) {
        this.rootElement = rootElement;
    }

    @Override
    public String toString() {
        return toList().toString();
    }

    public List<FieldTreeNode> toList() {
        List<FieldTreeNode> list = new ArrayList<FieldTreeNode>();
        walk(rootElement, list);
        return list;
    }

    /**
     * Pre-order walk: each node is listed before its children, in child order.
     */
    private void walk(FieldTreeNode element, List<FieldTreeNode> list) {
        list.add(element);

        for (FieldTreeNode data : element.getChildren()) {
            walk(data, list);
        }
    }

    /**
     * Names the fields as the metadata model names them (/Fields/Sources/Source/Contact/LastName):
     * the root stands for the Fields element, whatever it is named (getFieldTreeForXpath names it
     * after the xpath asked for).
     */
    public List<Field> depthFirstTraversal() {
        return depthFirstTraversal(new ArrayList<Field>(), rootElement, "");
    }

    private List<Field> depthFirstTraversal(List<Field> fieldList, FieldTreeNode fieldTreeNode, String xpath) {
        if (!fieldTreeNode.isLeafNode()) {
            // The root is always written as Fields here, whatever name it holds.
            String name = fieldTreeNode == rootElement ? "Fields" : fieldTreeNode.getName();
            // Each element adds "/name{n}", for example "/Fields{1}/Sources{1}/Source{2}", so the
            // path keeps its own indices until the leaf is reached.
            xpath = xpath + _TNS + name + _OPENING_BRACE + fieldTreeNode.getCurrentIndex() + _CLOSING_BRACE;
            for (FieldTreeNode child : fieldTreeNode.getChildren()) {
                depthFirstTraversal(fieldList, child, xpath);
            }
        } else if (fieldTreeNode.getField() != null) {
            // A leaf without a field (an empty tree, an element with no filled children) gives none.
            boolean isAttribute = fieldTreeNode.isAttribute();

            // Numbers in braces are used to add indices
            if (isAttribute) {
                // An attribute leaf is written as "/@name{n}" so it can be told apart from an
                // element later on.
                xpath = xpath + _ATTRIBUTE + fieldTreeNode.getName() + _OPENING_BRACE + fieldTreeNode.getCurrentIndex() + _CLOSING_BRACE;
            } else {
                xpath = xpath + _TNS + fieldTreeNode.getName() + _OPENING_BRACE + fieldTreeNode.getCurrentIndex() + _CLOSING_BRACE;
            }

            List<Integer> indices = new ArrayList<Integer>();
            // Splitting on "{" leaves pieces such as "1}/Source". The digits before each "}" give
            // the indices, so "/Fields{1}/Sources{1}/Source{2}/LastName{1}" yields [1, 1, 2, 1].
            String[] indexSplit = xpath.split("\\" + _OPENING_BRACE);
            for (String indexStr : indexSplit) {
                int ind = indexStr.indexOf(_CLOSING_BRACE);
                if (ind > -1) {
                    indices.add(Integer.parseInt(indexStr.substring(0, ind)));
                }
            }
            if (isAttribute) {
                // Attributes carry no index of their own, so the last number is dropped:
                // "/Fields{1}/Source{2}/@lang{1}" gives [1, 2], one index per element segment, as
                // buildTtvXPathWithIndices expects.
                indices = indices.subList(0, indices.size() - 1);
            }

            Field field = new Field();
            field.setId(fieldTreeNode.getField().getId());
            field.setDataType(fieldTreeNode.getField().getDataType());
            // Removing the braced numbers leaves the plain path, for example
            // "/Fields/Sources/Source/LastName".
            field.setTtvXPath(xpath.replaceAll("\\{[0-9]*\\}", ""));
            field.setIndices(indices);
            field.setValue(fieldTreeNode.getField().getValue());
            field.setNullify(fieldTreeNode.getField().isNullify());
            fieldList.add(field);

            xpath = "";
        }
        return fieldList;
    }

    public List<FieldTreeNode> breadthFirstTraversal(ConcurrentLinkedQueue<FieldTreeNode> queue) {
        List<FieldTreeNode> resultList = new ArrayList<FieldTreeNode>();
        // The root is renumbered as 1 on every run. Node order comes from the queue, which ends
        // empty.
        rootElement.setCurrentIndex(1);
        queue.offer(rootElement);
        resultList.add(rootElement);

        return breadthFirstTraversal(queue, resultList);
    }

    private List<FieldTreeNode> breadthFirstTraversal(ConcurrentLinkedQueue<FieldTreeNode> queue, List<FieldTreeNode> resultList) {
        while (!queue.isEmpty()) {
            FieldTreeNode fieldTreeNode = queue.remove();

            // The counts restart for each parent, so the children A, B, A of one node are numbered
            // 1, 1, 2.
            HashMap<String, Integer> names = new HashMap<String, Integer>();
            for (FieldTreeNode child : fieldTreeNode.getChildren()) {

                String name = child.getName();
                if (names.containsKey(name)) {
                    Integer index = names.get(name);
                    index++;
                    child.setCurrentIndex(index);
                    names.put(name, index);
                } else {
                    child.setCurrentIndex(1);
                    names.put(name, 1);
                }
                queue.offer(child);
                resultList.add(child);
            }
        }
        return resultList;
    }
}
