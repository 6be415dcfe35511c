/*
 * Wraps a SearchParameterBase and renders it against an entity alias. The where fragment is the
 * aliased field followed by the wrapped predicate, and a sort parameter renders as its column and
 * direction. The alias and objectCount fields are inherited, and joined together they form the
 * complete alias used in every clause. The name-only constructor leaves no wrapped parameter and
 * is used by Entity and Association, which override the fragment methods.
 */
package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SortingOrder;

public class SearchParameter extends SearchParameterBase {

	protected SearchParameterBase parameter;
	/**
	 * True by default, so an owning Entity joins this condition with AND rather than OR.
	 */
	protected boolean isConjunction;
	private SearchOperator operator;
	
	protected SearchParameter(String name) {
		super(name, SearchType.STRING, false);
		isConjunction = true;
		operator = null;
	}
	
	public SearchParameter(SearchParameterBase parameter) {
		super(parameter.getFieldName());
		isConjunction = true;
		operator = null;
		this.parameter = parameter;
	}

	public SearchParameterBase getDecoratedParameter() {
		return parameter;
	}
	
	@Override
	public String getPredicate() {
		return parameter.getPredicate();
	}
	
	public int getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(int count) {
		objectCount = count;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isConjunction() {
		return isConjunction;
	}

	public void setConjunction(boolean isConjunction) {
		this.isConjunction = isConjunction;
	}

	/**
	 * Only entities render a from clause; QueryBuilder skips associations before reaching this.
	 */
	public String getPartialFromClause(int count) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Alias j with object count 2 gives j2.
	 */
	public String getCompleteAlias() {
		return alias + objectCount;
	}
	
	
	public String getFieldName() {
	    if (parameter != null) {
	        return parameter.getFieldName();
	    }
	    return super.getFieldName();
	}
	
	
    public String getSortingColumn() {
        if (parameter instanceof SortParameter) {
            return ((SortParameter)parameter).getSortingColumn();
        }
        throw new RuntimeException("This is not a sort parameter");
    }

    public SortingOrder getSortingOrder() {
        if (parameter instanceof SortParameter) {
            return ((SortParameter)parameter).getSortingOrder();
        }
        throw new RuntimeException("This is not a sort parameter");
    }


    public String getPartialOrderByClause() {
        if (parameter instanceof SortParameter) {
            // Any order other than ASCENDING renders as DESC; column name ascending gives name
            // ASC.
            String order = (getSortingOrder() == SortingOrder.ASCENDING) ? " ASC" : " DESC";
            return getSortingColumn() + order;
        }
        
        throw new RuntimeException("This is not a sort parameter");
    }

	
	public String getPartialWhereClause() {
		//defer to the inner parameter
		String property = parameter.getFieldName();
		String predicate = parameter.getPredicate();
		
		// With ignoreCase, alias j0 and field title, this gives lower(j0.title) followed by the
		// predicate.
		if (parameter.getIgnoreCase()) {
			return "lower(" + getCompleteAlias() + "." + property + ") " + predicate;	
		}
		else {
			return getCompleteAlias() + "." + property + " " + predicate;
		}
	}

	
	public void setOperator(SearchOperator operator) {
		this.operator = operator;
	}

	public SearchOperator getOperator() {
		return operator;
	}
}
