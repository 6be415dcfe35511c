package com.ericsson.cms.scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of parameters a schedule can filter on or map to work-order variables. A
 * node without a name only groups its children.
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private List<Node> children = new ArrayList<Node>();

    public Node() {
    }

    public Node(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public void addChild(Node child) {
        children.add(child);
    }
}
