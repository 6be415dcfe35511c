package com.sysavio.cms.titlefilter;

import com.sysavio.cms.titlefilter.ret.RetNode;
import com.sysavio.cms.titlefilter.ret.RetOperator;
import com.sysavio.cms.titlefilter.ret.RetTree;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * AND/OR group of child nodes; children may be groups themselves, so the groups form a tree.
 */
@XmlRootElement( name = "expList")
public class TreExpList extends TreExpNode {

	private static final long serialVersionUID = -58138914851857917L;
	public static final String AND = "AND";
	public static final String OR = "OR";
	protected String operator;
	protected List<TreExpNode> nodes;

	/**
	 * The default is an empty list joined by AND, so buildTree rejects it until a node is added.
	 */
	public TreExpList() {
		nodes = new ArrayList<TreExpNode>();
		operator = AND;
	}

	/**
	 * These constructors keep the given list and operator without the AND/OR check that
	 * setOperator makes.
	 */
	public TreExpList(Integer nodeId, String operator, List<TreExpNode> nodes) {
		super(nodeId);
		this.nodes = nodes;
		this.operator = operator;
		
	}

	public TreExpList(Integer nodeId, String operator, Date createDate, Date updateDate, List<TreExpNode> nodes) {
		super(nodeId, createDate, updateDate);
		this.nodes = nodes;
		this.operator = operator;
	}

	public void setNodes(List<TreExpNode> nodes) {
		this.nodes = nodes;
	}

	/**
	 * With nillable, a null entry in the list is written as an explicit nil node element.
	 */
	@XmlElementWrapper( name = "nodes" )
	@XmlElement( name = "node", nillable = true  )
	public List<TreExpNode> getNodes() {
		return nodes;
	}

	public void setOperator(String operator) {
		// Only the exact, case-sensitive "AND" or "OR" pass; a null operator throws
		// NullPointerException here, not IllegalArgumentException.
		if (!operator.equals(TreExpList.AND) && !operator.equals(TreExpList.OR))
			throw new IllegalArgumentException("Operator should be \"" + TreExpList.AND + "\" or \"" + TreExpList.OR + "\" the value passed in was: " + operator);
		
		this.operator = operator;
	}

	@XmlElement( nillable = true )
	public String getOperator() {
		return operator;
	}
	

	/**
	 * Throws NullPointerException if the list was set to null.
	 */
	public void addItem(TreExpNode node)
		{
			nodes.add(node);
		}

	

	/**
	 * This creates an object of RetTree. It traverse the list and 
	 * adds values to the ret tree.
	 * 
	 * @see com.sysavio.cms.titlefilter.TreExpNode#getAsOptimizedTree()
	 */
	@Override
	public RetTree getAsOptimizedTree()
		{
			// buildTree visits every nested group, so an empty group anywhere throws
			// IllegalArgumentException; hasCriteria only checks this level.
			RetTree tree = new RetTree();
			tree.setRoot(buildTree(this));
			return tree;
		}

	/**
	 * Builds a RetTree node of the expression. This method recursively calls itself for each nested TreExpList
	 * and uses a RetOperand for each TreExpValue.
	 * 
	 * @param currExpList -- The Current TreExpList contained within the TreExpList
	 * @return A RetOperand or RetOperator
	 */
	protected RetNode buildTree(TreExpList currExpList)
		{
			List<TreExpNode> currList = currExpList.getNodes();
			if (currList.size() == 0)
				throw new IllegalArgumentException("the size of the currExpList should be greater than zero");
			
			// If we are dealing with a single value return the Operand otherwise traverse the list again. 
			if (currList.size() == 1)
				{
				// A one-item group returns its child directly, so it adds no operator node to the
				// tree.
				if (currList.get(0) instanceof TreExpValue)
					return ((TreExpValue)currList.get(0)).getAsRetOperand();
				else if (currList.get(0) instanceof TreExpList)
					return buildTree((TreExpList)currList.get(0));
				}
			
			// Children a, b, c, d joined by OR give OR(a, OR(b, OR(c, d))): each operator except
			// the last holds one child on the left and the next operator on the right.
			RetOperator rootNode = new RetOperator(currExpList.getOperator());
			// Traverse the current list and determine the correct structures to populate the tree.
			RetOperator currOper = rootNode;
			for(int i = 0; i < currList.size(); i++)
				{
				TreExpNode currNode = currList.get(i);

				// For every node but the last one, set the left side of the current operator.
				if (i < currList.size() - 1)
					{
					// Update the Left operation of the current operator depending on what type of node it is (TreExpValue or TreExpList)
					if (currNode instanceof TreExpValue)
						currOper.setLeft(((TreExpValue)currNode).getAsRetOperand());
					else if (currNode instanceof TreExpList)
						currOper.setLeft(buildTree((TreExpList)currNode));
					
					// More than one node still follows, so chain a new operator on the right.
					if (i < currList.size() - 2)
						{
						// This creates a tree that when evaluated will be right to left in it's order.
						RetOperator temp = new RetOperator(currOper.getOperator());
						// Each chained operator copies the group's operator, so one group never
						// mixes AND and OR.
						currOper.setRight(temp);
						currOper = temp;
						}
					}
				else  // At the end of the list so simply update the right
					{
					// The last child fills the right of the innermost operator; with exactly two
					// children, that operator is the root itself.
					if (currNode instanceof TreExpValue)
						currOper.setRight(((TreExpValue)currNode).getAsRetOperand());
					else if (currNode instanceof TreExpList)
						currOper.setRight(buildTree((TreExpList)currNode));
					}				

				}
			
			return rootNode;
		}

	/**
	 * Determines if the expression contains at least one criterion or not.
	 * 
	 * @return boolean where true means that the nodes list contains something and false 
	 * 		means that the nodes list was null or empty.
	 */
	public boolean hasCriteria() {
		if(nodes == null)
			return false;
		else
			return (nodes.size() > 0);
	}
	
}
