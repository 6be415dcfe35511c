package com.sysavio.cms.title.search.builder;

/**
 * The interface represents the join builder which takes left part and right part of join statement
 * and returns the join part of the query.
 */
public interface IJoinBuilder {

	public String getJoin(String left, String right);
}
