package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a FieldTree: one xpath step (name and index), the field held when the step ends a
 * field's xpath, and the child steps.
 */
public class FieldTreeNode {

	private String name;
	private Integer currentIndex;
	private boolean attribute;
	private Field field;
	private List<FieldTreeNode> children = new ArrayList<FieldTreeNode>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(Integer currentIndex) {
		this.currentIndex = currentIndex;
	}

	public boolean isAttribute() {
		return attribute;
	}

	public void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public List<FieldTreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<FieldTreeNode> children) {
		this.children = children;
	}

	public void addChild(FieldTreeNode child) {
		children.add(child);
	}

	public boolean isLeafNode() {
		return children.isEmpty();
	}

	/**
	 * @return the child with this name and index, or null
	 */
	public FieldTreeNode getNode(String name, Integer index) {
		for (FieldTreeNode child : children) {
			if (child.getName().equals(name) && child.getCurrentIndex().equals(index)) {
				return child;
			}
		}
		return null;
	}
}
