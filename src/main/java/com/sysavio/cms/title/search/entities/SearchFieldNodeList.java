/*
 * Holds a nested group of conditions, the entity class they target and an optional AND/OR
 * operator. SearchQueryBuilder fills a child group's list through getNodeList, sets entityClazz
 * from the result of its recursive call, and sets the group's conjunction flag from the parent
 * list.
 */
package com.sysavio.cms.title.search.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The entity/object represent nested query in a query
 *
 */
public class SearchFieldNodeList extends SearchFieldNode {
	private List<SearchFieldNode> nodeList;
	public Operator operator;
	private Class<?> entityClazz;

	/**
	 * Starts with an empty list, so addNode and getNodeList().add work at once. The other
	 * constructor takes the caller's list as is.
	 */
	public SearchFieldNodeList() {
		this.nodeList = new ArrayList<SearchFieldNode>();
	}

	public SearchFieldNodeList(Class<?> entityClazz, boolean isConjunction, List<SearchFieldNode> nodeList) {
		super(isConjunction);
		setNodeList(nodeList);
		setEntityClazz(entityClazz);
	}

	public List<SearchFieldNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<SearchFieldNode> nodeList) {
		this.nodeList = nodeList;
	}

	public void addNode(SearchFieldNode sfn) {
		nodeList.add(sfn);
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public Class<?> getEntityClazz() {
		return entityClazz;
	}

	public void setEntityClazz(Class<?> entityClazz) {
		this.entityClazz = entityClazz;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("\r\n");
		for (SearchFieldNode sfn : this.getNodeList()) {
			sb.append(sfn.toString());
			sb.append("\r\n");
		}
		return sb.toString();
	}

	public enum Operator {
		AND, OR;
	}
}
