/*
 * Assembles a full query string from a SearchCriteria list of top-level entities and associations
 * by asking each one for its fragment of every clause. Entities are comma-separated in the from
 * clause, where fragments are joined with AND, and order-by fragments with commas. getFromClause
 * numbers the top-level entities 0, 1, 2 in list order and sets their children's alias numbers, so
 * it must run before any clause that reads complete aliases.
 */
package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.util.SearchCriteria;

public class QueryBuilder {

	protected QueryBuilder() {
		
	}
	
	public static QueryBuilder newInstance() {
		return new QueryBuilder();
	}
	
	
	/**
	 * Counts distinct instances of the first Entity in the list; later entities and associations
	 * only add joins and conditions.
	 */
	public String buildCountQuery(SearchCriteria criteria) {
		
		Entity e = null;
		for (SearchParameterBase s : criteria.getSearchList()) {
			if (s instanceof Entity) {
				e = (Entity)s;
				break;
			}
		}
		
		String select = "select count(distinct " + e.getCompleteAlias() + ")";
		return select + getFromClause(criteria) + getWhereClause(criteria);
	}
	
	public String buildQuery(SearchCriteria criteria) {
		
		if ( (criteria.getSearchList() == null) || (criteria.getSearchList().size() == 0) )
			throw new IllegalArgumentException("Criteria must not be empty");
		
		// From is built first because it sets the object counts that the select, where and
		// order-by fragments read.
		String from = getFromClause(criteria);
		String select = getSelectClause(criteria);
		String where = getWhereClause(criteria);
		String orderBy = getOrderByClause(criteria);
		return select + from + where + orderBy;
	}
	
		
	public String getSelectClause(SearchCriteria criteria) {
		String clause = "";
		for (SearchParameterBase parameter : criteria.getSearchList()) {
			if (parameter instanceof Entity) {
				
				if (clause.length() > 0)
					clause += ", ";
				
				clause += Entity.class.cast(parameter).getSelectClause();
			}
			
		}
		return HQLQuery.SELECT_DISTINCT + " " + clause + System.getProperty("line.separator");
		
	}

	public String getFromClause(SearchCriteria criteria) {
		
		String clause  = "";
		int count = 0;
		for (SearchParameterBase parameter : criteria.getSearchList()) {
			
			// Any item other than an Entity or Association aborts the build; associations add
			// nothing here and appear only in the where clause.
			if (!(parameter instanceof Entity) && (! (parameter instanceof Association)))
				throw new RuntimeException("Criteria must contain only entities or associations");
			
			if (parameter instanceof Association)
				continue;
			
			Entity p = Entity.class.cast(parameter);
			
			if (clause.length() > 0)
				clause += ", ";
			
			clause += p.getPartialFromClause(count++);
			
		}
			
		clause = HQLQuery.FROM + clause + System.getProperty("line.separator");
		
		return clause;
	}

	public String getWhereClause(SearchCriteria criteria) {
		
        String clause = "";
		for (SearchParameterBase parameter : criteria.getSearchList()) {
			
			if (!(parameter instanceof Entity) && (! (parameter instanceof Association))) {
				throw new RuntimeException("Criteria must contain only entities or associations");
			}
			
			SearchParameter p = SearchParameter.class.cast(parameter);
			String c = p.getPartialWhereClause();
			// Blank fragments, such as an entity without conditions, add no AND; if every fragment
			// is blank, the WHERE constant is left out.
			if (c.trim().length() > 0) {
				if (clause.length() > 0) {
					
					clause += System.getProperty("line.separator") + "\t" + HQLQuery.AND;
				}
				
				clause += c;
			}
			
			
		}
		
		if (clause.length() > 0)
			clause = HQLQuery.WHERE + clause + System.getProperty("line.separator");
		
		return clause;
	}
	
	public String getOrderByClause(SearchCriteria criteria) {
		String clause = "";
		
		for (SearchParameterBase parameter : criteria.getSearchList()) {
			if (!(parameter instanceof Entity)) {
				continue;
			}
			Entity e = Entity.class.cast(parameter);
			String parameterClause = e.getPartialOrderByClause();
			
			if (!parameterClause.isEmpty() && !clause.isEmpty())
				clause += ",";
			clause += parameterClause;
		}
		
		if (clause.length() > 0) {
			clause = HQLQuery.ORDERBY + clause;
		}
		return clause;
	}
	

}
