/*
 * Turns its single child entity into a separately built sub-query. It renders as this entity's
 * alias, the operator and the parenthesised sub-query, and setOperator accepts only IN and NOTIN.
 */
package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * An Entity that is rendered as a nested sub-query using an IN / NOT IN operator.
 *
 */
public class NestedQueryEntity extends Entity {

	
	public NestedQueryEntity(String name, Class<?> clazz, String alias) {
		super(name, clazz, alias);
	
	}

	@Override
	public String getPartialWhereClause() {
		
		SearchCriteria crit = new SearchCriteria();
		// More than one child is rejected. The child is rebuilt as a full query by a new
		// QueryBuilder, whose from clause renumbers that child's aliases from 0.
		if (subparameters.size() > 1)			
			throw new RuntimeException("");
		
		for (SearchParameter subparameter: subparameters)
			if (subparameter instanceof Entity)
				crit.addParameter(subparameter);
				
		//build the nested query
		String s = QueryBuilder.newInstance().buildQuery(crit);
				
		String clause = getCompleteAlias() + " " + getOperator().toString() + 
			" (" + s + ")";
			
		return clause;
	}

	@Override
	public String getPartialFromClause(int count) {
		return clazz.getName() + " " + getCompleteAlias();
	}

	@Override
	public String getPartialOrderByClause() {
		//nested query entities should never have order by clauses
		return "";
	}

	/**
	 * A parent Entity skips this class when it builds selects, so only a top-level use reaches
	 * this.
	 */
	@Override
	public String getSelectClause() {
		throw new RuntimeException("Select Clause should never be created for this NestedQueryEntity");
	}

	@Override
	public void setOperator(SearchOperator operator) {
		if ((operator != SearchOperator.IN) && (operator != SearchOperator.NOTIN)) {
			throw new RuntimeException("Search operator is invalid: " + operator);
		}
		super.setOperator(operator);
	}

}
