package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.pg.PgConditionBuilder;

import java.util.List;

/**
 * Gives the query builders the condition of one predicate in the SQL of their database.
 */
public class ConditionBuilderFactory {

	public String getCondition(Predicate predicate, List<Object> parameters, boolean oracle) {
		if (oracle) {
			return ConditionBuilder.getCondition(predicate, parameters);
		}
		return new PgConditionBuilder(predicate).getCondition(parameters);
	}
}
