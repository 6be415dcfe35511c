package com.sysavio.cms.titlefilter.ret;

import com.sysavio.cms.titlefilter.TrePredicate;

import java.util.Date;

public class RetTree {
	
	private 	String		treeName;					// tree name
	private		RetNode		root;						// tree root reference
	private		Date		createDate ;
	private		Date		updateDate ;
	
	public RetTree() {
	}

	public static RetTree createTree() {		
		return new  RetTree();
	}
	
	public RetTree(String treeName) {
		this.treeName = treeName;
	}
	
	public RetTree(RetNode root) {
		this.root = root;
	}
	
	public String getTreeName() {
		return treeName;
	}
	
	public RetNode getRoot() {
		return root;
	}
	
	public void setRoot(RetNode root) {
		this.root = root;
	}
	
	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	/**
	 * Replaces the whole tree with a single operand, and the previous root is dropped.
	 */
	public void setRootPredicate(TrePredicate op1) {		
		this.root = new RetOperand(op1);
	}
	
	/**
	 * Creates a binary expression with left and right branches.
	 * @param operator
	 * @param op1
	 * @param op2
	 * @return the operator node
	 * @throws RetTreeException
	 */
	
	public static RetNode createBinaryExpression(RetOperator operator, TrePredicate op1, TrePredicate op2) throws RetTreeException {		
		
		// Any existing children of operator are overwritten. Each new operand gets operator as its
		// parent.
		operator.setLeft(new RetOperand(op1));
		operator.setRight(new RetOperand(op2));	
		return operator;
	}

	/**
	 * Creates a unary expression. Currently does nothing.
	 * @param operator
	 * @param op1
	 * @throws RetTreeException
	 */
	public static void createUnaryExpression(RetOperator operator, TrePredicate op1) throws RetTreeException {
		
	}

	
	/**
	 * Appends the new expression to the right most branch end.
	 * @param operator
	 * @param op2
	 * @throws RetTreeException
	 */
	public void appendExpression(RetOperator operator, TrePredicate op2) throws RetTreeException {
		// Appending needs an existing expression to attach to.
		if (this.root == null)
			throw new RetTreeException();
		RetNode node = this.root;
		
		// Follow right children down to the right-most node.
		while  (node.right != null) {
			node = node.right;
		}
		RetNode parent = node.parent;
		// the right most node is the root itself: the operator becomes the new root
		if (parent == null) {
			this.root = operator;
		} else {
			parent.right = operator;
			operator.parent = parent;
		}
		// Example: with root A, appendExpression(AND, B) makes AND the root, with A on the left
		// and B on the right.
		operator.setLeft(node);
		operator.setRight(new RetOperand(op2));
	}
	

    /**
     * In-order walk that concatenates each node's toString onto str. node must not be null.
     */
    private String printTree(String str, RetNode node) {
        if (node.left != null) {
            str = printTree(str, node.left);
        }
        
        str += node.toString();
        
        if (node.right != null) {
            str = printTree(str, node.right);
        }
        return str;
    }
    
    @Override
    public String toString() {
        String str = "";
        System.out.println(this.root);
        if (root != null) {
            str += printTree(str, root);
        }
        return str;
    }

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

}
