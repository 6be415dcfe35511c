/*
 * Turns one predicate into an Oracle SQL condition on extractvalue of the document column at the
 * predicate's display xpath. The predicate's values are appended to the caller's parameter list as
 * their markers are written. ConditionBuilderFactory picks this class when the database is Oracle.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;

import java.util.List;

/**
 * Builds the SQL condition of one predicate on a document column of the Oracle store:
 * extractvalue(mdm.OBJECT_VALUE, '/ECMFSpec/@documentId') != ?. The values are added to the
 * parameter list in the order of their markers.
 */
public class ConditionBuilder {

	private static final String DOCUMENT_COLUMN = "mdm.OBJECT_VALUE";

	public static String getCondition(Predicate predicate, List<Object> parameters) {
		StringBuilder condition = new StringBuilder();
		String xpath = AssetSearchQueryBuilder.getDisplayXpath(predicate.getFieldLeftSectionType(),
				predicate.getFieldLeft());
		// The xpath is inlined into a SQL literal, so single quotes are doubled. For example, a'b
		// becomes 'a''b'.
		condition.append("extractvalue(").append(DOCUMENT_COLUMN).append(", '")
				.append(xpath.replace("'", "''")).append("')");

		LogicalOperator operator = predicate.getSearchComplientOperator();
		switch (operator) {
		// Null and empty operators both become an is-null test and add no parameter.
		case ISNULL:
		case ISEMPTY:
			return condition.append(" is null").toString();
		case ISNOTNULL:
		case ISNOTEMPTY:
			return condition.append(" is not null").toString();
		case EQUAL:
			// Comparisons bind a single value through compare.
			return compare(condition, " = ", predicate, parameters);
		case NOTEQUAL:
			return compare(condition, " != ", predicate, parameters);
		case LESSTHAN:
			return compare(condition, " < ", predicate, parameters);
		case GREATERTHAN:
			return compare(condition, " > ", predicate, parameters);
		case LESSTHANEQUAL:
			return compare(condition, " <= ", predicate, parameters);
		case GREATERTHANEQUAL:
			return compare(condition, " >= ", predicate, parameters);
		case IN:
			return list(condition, " in (", predicate, parameters);
		case NOTIN:
			return list(condition, " not in (", predicate, parameters);
		default:
			// Any operator not listed above, for example a text-match one, ends the build with
			// this exception.
			throw new RuntimeException("Encountered the unsupported operator " + operator);
		}
	}

	private static String compare(StringBuilder condition, String operator, Predicate predicate,
			List<Object> parameters) {
		// The comparison needs a PredicateRightValue with at least one value. Only element 0 is
		// bound, and any further values are ignored.
		parameters.add(((PredicateRightValue) predicate).getValue().get(0));
		return condition.append(operator).append("?").toString();
	}

	private static String list(StringBuilder condition, String operator, Predicate predicate,
			List<Object> parameters) {
		List<String> values = ((PredicateRightValue) predicate).getValue();
		// An empty list cannot be written as "in ()", so a constant stands in its place: "in" over
		// nothing matches no row (1 = 0), and "not in" matches every row (1 = 1). No parameter is
		// added.
		if (values.isEmpty()) {
			return operator.startsWith(" not") ? "1 = 1" : "1 = 0";
		}
		condition.append(operator);
		for (int i = 0; i < values.size(); i++) {
			// Three values give " in (?, ?, ?)", with the values appended in the same order.
			condition.append(i > 0 ? ", ?" : "?");
			parameters.add(values.get(i));
		}
		return condition.append(")").toString();
	}

	/**
	 * Makes a value safe inside a double-quoted XQuery string that itself stands in a
	 * single-quoted SQL literal.
	 */
	public static String encodeValue(String value) {
		return SearchSchemaHelper.encodeValue(value);
	}
}
