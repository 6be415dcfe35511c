/*
 * Builds the from, select, where and order-by fragments for one queried class and its child
 * parameters: child entities become joins, plain parameters become conditions and sort parameters
 * become ordering. getPartialFromClause calls setObjectCount, which gives every child its alias
 * number, so the from clause must be built before anything reads getCompleteAlias.
 * NestedQueryEntity children appear only as where conditions.
 */
package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SortParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * An Entity represents an element of search query that will cause the domain to be filtered by some criteria.
 * (eg) an JobDefinitionEntity will filter JobDefinitions from the domain. 
 *
 */
public class Entity extends SearchParameter {

	protected Class<?> clazz;
	protected String property;
	/**
	 * The class constructor sets this to true; the property constructor leaves it at Java's
	 * default false, so a joined child is selected only after setFetch(true).
	 */
	protected boolean fetch;
	protected Join join;
	protected List<SearchParameter> subparameters;
	/**
	 * Empty or null selects the bare alias instead of listed properties.
	 */
	protected List<String> selectPropertyNames;
	
	public Entity(String name, Class<?> clazz, String alias) {
		super(name);
		this.clazz = clazz;
		this.subparameters = new ArrayList<SearchParameter>();
		this.alias = alias;
		fetch = true;
		join = Join.INNER;
		selectPropertyNames = new ArrayList<String>();
	}
	
	/**
	 * Has no class, so only a parent's from clause, which joins on getProperty, can render it.
	 */
	public Entity(String name, String property, String alias) {
		super(name);
		this.property = property;
		this.subparameters = new ArrayList<SearchParameter>();
		this.alias = alias;
		join = Join.INNER;
		this.selectPropertyNames = new ArrayList<String>();
	}
	
	

	public Class<?> getEntityClass() {
		return clazz;
	}

	public String getProperty() {
		return property;
	}
	
	public boolean isFetch() {
		return fetch;
	}

	public void setFetch(boolean fetch) {
		this.fetch = fetch;
	}

	public Join getJoin() {
		return join;
	}

	public void setJoin(Join join) {
		this.join = join;
	}

	public List<SearchParameter> getSubParameters() {
		return subparameters;
	}

	/**
	 * Adds the names of direct fetched child entities only; grandchildren are not visited.
	 */
	public String getSelectClause() {
		if (!fetch) {
			
			return "";
		}
		String clause = getSelectedNames();
		
		for (SearchParameter subparameter : getSubParameters()) {
			if (subparameter instanceof NestedQueryEntity) {
				continue;
			}
			
			if (! (subparameter instanceof Entity))
				continue;
			
			
			
			Entity e = Entity.class.cast(subparameter);
			if (e.isFetch())
				clause += ", " + e.getSelectedNames();
		}
		return clause;
	}

	/**
	 * With names id and title and complete alias j0 this yields j0.id, j0.title; otherwise just
	 * j0.
	 */
	protected String getSelectedNames() {
		String alias = getCompleteAlias();
		if (selectPropertyNames != null && selectPropertyNames.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String paramName : selectPropertyNames) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(alias + "." + paramName); 
			}
			return sb.toString();
			
		} else {
			return alias;
		}
	}

	/**
	 * With alias j, count 0 and an inner-joined child with property steps and alias s, this gives
	 * the class name, j0, then a new line holding the inner join constant, j0, the period
	 * constant, steps and s0.
	 */
	public String getPartialFromClause(int count) {
		
		String clause = "";
		setObjectCount(count);
		for (SearchParameter subparameter : subparameters) {
			if (subparameter instanceof NestedQueryEntity) {
				continue;
			}
			
			if (!(subparameter instanceof Entity))
				continue;
			
			Entity e = Entity.class.cast(subparameter);
			
			
			String name = getCompleteAlias() + HQLQuery.PERIOD + e.getProperty();
			HQLQuery jointype = e.getJoin() == Join.INNER ? HQLQuery.INNER_JOIN : HQLQuery.LEFT_JOIN;
			clause += System.getProperty("line.separator");
			clause += jointype + name + " " + e.getCompleteAlias();
			
			// The child's own conditions become the join condition after the WITH constant, which
			// is why getPartialWhereClause skips left outer children.
			if (e.getJoin() == Join.LEFT_OUTER) 
			{
				String partialWhere = e.getPartialWhereClause();
				if (partialWhere.length() > 0) {
					clause += HQLQuery.WITH + partialWhere;
				}
			}
		}
		return clazz.getName() + " " + alias + objectCount + clause;
	}
	
	public String getPartialWhereClause() {
		
		String clause = "";		
		SearchParameter prev = null;
		for (SearchParameter subparameter : subparameters) {
			if (subparameter.getDecoratedParameter() instanceof SortParameter)
				continue;
			
			if (subparameter instanceof Entity) {
				Entity e = Entity.class.cast(subparameter);
				if (e.getJoin() == Join.LEFT_OUTER)
				{
					continue;
				}
			}
			
			
			
			String partial = subparameter.getPartialWhereClause();
			if (partial.length() == 0)
				continue;
			
			// No connector goes before a GroupingEntity reporting isClosed, right after one
			// reporting isOpen, or before the first fragment.
			if (!(subparameter instanceof GroupingEntity && ((GroupingEntity)subparameter).isClosed()) &&
				!(prev != null && prev instanceof GroupingEntity && ((GroupingEntity)prev).isOpen()) && 
				clause.length() > 0) 
			{
				
				// The current child's flag picks the connector: with children A and B, where B is
				// not a conjunction, the result is A, a new line and tab, the OR constant, then B.
				if (subparameter.isConjunction()) {
					clause += System.getProperty("line.separator") + "\t" + HQLQuery.AND;
				} else {
					clause += System.getProperty("line.separator") + "\t" + HQLQuery.OR;
				}
			}
			
			prev = subparameter;
			clause += partial;
		}
		return clause;
	}
	
	
	
	/**
	 * Child entities contribute recursively. Each sort column gets this entity's complete alias.
	 * Other plain parameters are skipped because their getPartialOrderByClause throws.
	 */
	public String getPartialOrderByClause() {	
		String clause = "";
		
		for (SearchParameter parameter : getSubParameters()) {
			if (parameter instanceof Entity) {
				String childClause = parameter.getPartialOrderByClause();
				if (childClause.length() > 0 && clause.length() > 0)
					clause +=", " ;
				clause += childClause;
				continue;
			}
			
			if (parameter.getDecoratedParameter() instanceof SortParameter) {
				if (clause.length() > 0)
					clause +=", " ;
				clause += getCompleteAlias() + HQLQuery.PERIOD + parameter.getPartialOrderByClause() ;
			}
		}
		return clause;
	}

	/**
	 * Plain and nested children share this count. Child entities take count, count+1 and so on in
	 * list order, and each renumbers its own children from there. With count 3, the first child
	 * entity is also 3 and the second is 4.
	 */
	public void setObjectCount(int count) {
		this.objectCount = count;
		for (SearchParameter subparameter : subparameters) {
			if (subparameter instanceof NestedQueryEntity) {
				subparameter.setObjectCount(objectCount);
			} else if (subparameter instanceof Entity) {
				subparameter.setObjectCount(count++);
			} else {
				subparameter.setObjectCount(objectCount);
			}
		}
	}
	
	
	/**
	 * A bare SearchParameterBase is wrapped and given this entity's alias; a SearchParameter is
	 * added as is and keeps its own alias.
	 */
	public void addParameter(SearchParameterBase parameter) {
		SearchParameter subparameter = null;
		if (parameter instanceof SearchParameter) {
			subparameter = (SearchParameter)parameter;
		} else {
			subparameter = new SearchParameter(parameter);
			subparameter.setAlias(this.alias);
		}
		
		subparameters.add(subparameter);
	}

	/**
	 * Add the given parameter to this entity and set the conjunction flag
	 * @param parameter		the parameter to add
	 * @param isConjunction	true to join the parameter with AND, false for OR
	 */
	public void addParameter(SearchParameterBase parameter, boolean isConjunction) {
		SearchParameter subparameter = null;
		if (parameter instanceof SearchParameter) {
			subparameter = (SearchParameter)parameter;
		} else {
			subparameter = new SearchParameter(parameter);
			subparameter.setAlias(this.alias);
		}
		// Sets the flag on the passed SearchParameter itself when no wrapping happens.
		subparameter.setConjunction(isConjunction);
				
		subparameters.add(subparameter);
		
	}
	
	public List<String> getSelectPropertyNames() {
		return selectPropertyNames;
	}

	public void setSelectPropertyNames(List<String> selectPropertyNames) {
		this.selectPropertyNames = selectPropertyNames;
	}
}
