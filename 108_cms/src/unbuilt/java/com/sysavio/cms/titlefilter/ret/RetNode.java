package com.sysavio.cms.titlefilter.ret;

import java.util.Date;

/**
 * Binary tree node. setLeft and setRight keep the child's parent link, but the public fields can
 * be assigned directly, which skips that link.
 */
public class RetNode {
	private Integer 	nodeId;		// node id
	public 	RetNode 	left;		// left node reference
	public 	RetNode 	right;		// right node reference
	public 	RetNode 	parent;		// parent node reference

	private Date		createDate ;
	private	Date		updateDate ;

	
	protected RetNode() {	
	}
	
	//
	// getLeft/setLeft
	//
	public RetNode getLeft() {
		return this.left;
	}
	public void setLeft(RetNode left) {
		// Linking a null child leaves the previous child's parent still pointing here.
		if (left != null) {
			left.parent = this;
		}
		this.left = left;
	}


	//
	// getRight/setRight
	//
	public RetNode getRight() {
		return this.right;
	}
	public void setRight(RetNode right) {
		if (right != null) {
			right.parent = this;
		}
		this.right = right;
	}

	//
	// getParent/setParent
	//
	public RetNode getParent() {
		return this.parent;
	}
	/**
	 * Sets only the back-link; this node is not added as a child of the parent.
	 */
	public void setParent(RetNode parent) {
		this.parent = parent;
	}
	
	//
	// setNodeId
	//
	public void setNodeId(Integer nodeId) {
		this.nodeId = nodeId;
	}
	
	//
	// getNodeId
	//
	public Integer getNodeId() {
		return this.nodeId;
	}

	/**
	 * @param createDate the createDate to set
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
	 * @param updateDate the updateDate to set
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

	public boolean isLeaf() {
		return ((this.left == null) && (this.right == null));
	}
}
