/*
 * Serializable node for GWT RPC that holds an id, a name and a list of child nodes; addChild
 * appends to that list in call order.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the tree shown in the console, with its sub-categories.
 */
public class UICategoryTreeNode implements IsSerializable {

    private Long id;
    private String name;
    /**
     * Starts empty rather than null, so addChild works on a new node; getChildren returns this
     * same list, so changes made through it change the node.
     */
    private List<UICategoryTreeNode> children = new ArrayList<UICategoryTreeNode>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<UICategoryTreeNode> getChildren() {
        return children;
    }

    public void addChild(UICategoryTreeNode child) {
        children.add(child);
    }
}
