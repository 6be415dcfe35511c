package com.sysavio.watchpoint.pmm.entities.titlefilter.ret;

import java.util.Date;

/**
 * Node of a binary expression tree. The child and parent fields are public, so code that assigns
 * them directly skips the parent back-links that the setters keep.
 */
public class RetNode {

	private Integer nodeId;

	public RetNode left, right;

	public RetNode parent;

	private Date createDate;
	private Date updateDate;

	protected RetNode() {
	}

	/**
	 * @return the left child node
	 */
	public RetNode getLeft() {
		return left;
	}

	/**
	 * @param left
	 */
	public void setLeft(RetNode left) {
		// Setting a child also points its parent back here. Passing null empties the slot but
		// leaves the old child's parent link unchanged.
		if (left != null) {
			left.parent = this;
		}
		this.left = left;
	}

	/**
	 * @return the right child node
	 */
	public RetNode getRight() {
		return right;
	}

	/**
	 * @param right
	 */
	public void setRight(RetNode right) {
		if (right != null) {
			right.parent = this;
		}
		this.right = right;
	}

	/**
	 * @return the parent node
	 */
	public RetNode getParent() {
		return parent;
	}

	/**
	 * @param parent
	 */
	public void setParent(RetNode parent) {
		this.parent = parent;
	}

	/**
	 * @param nodeId
	 *            the nodeId to set
	 */
	public void setNodeId(Integer nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * @return the nodeId
	 */
	public Integer getNodeId() {
		return nodeId;
	}

	/**
	 * @param createDate
	 *            the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * @param updateDate
	 *            the updateDate to set
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return the updateDate
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * A node is a leaf when it has neither child, whatever its subtype.
	 */
	public boolean isLeaf() {
		return left == null && right == null;
	}

}
