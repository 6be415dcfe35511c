/*
 * Holds an expression tree under a root RetNode, where operand leaves carry predicates and
 * operator nodes join two subtrees. A tree starts from setRootPredicate or the root constructor.
 * appendExpression then grows it, and needs a root to be set first. createBinaryExpression builds
 * a separate operator node with two predicate leaves. toString walks the nodes in order through
 * printTree.
 */
package com.ericsson.cms.criteria.ret;

import com.ericsson.cms.criteria.Predicate;

import java.util.Date;

public class RetTree {

	private String treeName;

	private RetNode root;

	private Date createDate;
	private Date updateDate;

	public RetTree() {
		super();
	}
	
	/**
	 * create a tree
	 * @return
	 */
	public static RetTree createTree() {
		
		return new RetTree();
	}
	
	/**
	 * 
	 * @param treeName
	 */
	public RetTree(String treeName) {
		this.treeName = treeName;
	}

	/**
	 * 
	 * @param root
	 */
	public RetTree(RetNode root) {
		this.root = root;
	}
	
	
	/**
	 * @return the treeName
	 */
	public String getTreeName() {
		return treeName;
	}
	
	/**
	 * @return the root
	 */
	public RetNode getRoot() {
		return root;
	}
	
	/**
	 * Set root
	 */
	public void setRoot(RetNode root) {
		this.root = root;
	}

	/**
	 * @param treeName the treeName to set
	 */
	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	
	/**
	 * 
	 * @param op1
	 */
	public void setRootPredicate(Predicate op1) {
		root = new RetOperand(op1);
	}

	public static RetNode createBinaryExpression(RetOperator op, Predicate op1, Predicate op2)
			throws RetTreeException {
		op.setLeft(new RetOperand(op1));
		op.setRight(new RetOperand(op2));
		return op;
	}

	public static void createUnaryExpression(RetOperator op, Predicate op1) throws RetTreeException {

	}

	/**
	 * Follows right children down to the rightmost node, puts op in its place, and makes that node
	 * op's left child with the new predicate on the right. For example, root P1 with AND and P2
	 * gives AND(P1,P2); adding OR and P3 then gives AND(P1,OR(P2,P3)), so later operators nest to
	 * the right.
	 */
	public void appendExpression(RetOperator op, Predicate op1) throws RetTreeException {
		if(this.root == null) {
			throw new RetTreeException();
		}	
		RetNode node = root;
		while(node.getRight() != null) {
			node = node.getRight();
		}
		RetNode parent = node.getParent();
		if(parent == null) {
			root = op;
		} else {
			parent.setRight(op);
		}
		op.setLeft(node);
		op.setRight(new RetOperand(op1));	
	}
	
	/**
	 * Visits the left subtree, then appends the node's own toString, then visits the right
	 * subtree.
	 */
	private String printTree(String out, RetNode node) {
		
		if(node.getLeft() != null) {
			out = printTree(out, node.getLeft());
		}
		
		out+=node.toString();
		
		if(node.getRight() != null) {
			out = printTree(out, node.getRight());
		}
		
		return out;
		
	}

	public String toString() {
		String out = "";
		System.out.println(root);
		if(root != null) {
			out+=printTree(out, root);
		}
		return out;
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


}
