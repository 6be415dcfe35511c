package com.sysavio.watchpoint.pmm.title.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of SearchFieldNodes. The Nodelist is used as a branch of a mixed SearchField Tree 
 * Each branch must contain a single operator. 
 */
public class SearchFieldNodeList extends SearchFieldNode 
{
	/**
	 * Instantiates a new search field node list.
	 */
	public SearchFieldNodeList() {
	}

	/** The node list. */
	private List<SearchFieldNode> nodeList = new ArrayList<SearchFieldNode>();

	/** The operator. */
	private Operator operator;

	/**
	 * Gets the node list.
	 * @return the nodeList
	 */
	public List<SearchFieldNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Sets the node list.
	 * @param nodeList the nodeList to set
	 */
	public void setNodeList(List<SearchFieldNode> nodeList) {
		// Replaces the list outright; addNode then appends to whatever list was given here.
		this.nodeList = nodeList;
	}

	/**
	 * Adds the node.
	 * @param sfn the sfn
	 */
	public void addNode(SearchFieldNode sfn) {
		nodeList.add(sfn);
	}

	/**
	 * Gets the operator.
	 * @return the operator
	 */
	public Operator getOperator() {
		// Null until set. getFields maps only AND to a conjunction and treats OR or null as a
		// disjunction.
		return operator;
	}

	/**
	 * Sets the operator.
	 * @param operator the operator to set
	 */
	public void setOperator(Operator operator) {

		this.operator = operator;
	}

	/**
	 * The Enum Operator.
	 */
	enum Operator
	{
		
		/** The AND. */
		AND, 
 /** The OR. */
 OR
	};
}
