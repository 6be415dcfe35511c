/*
 * Counts the instances of a predicate's field in one of several sources and passes the count to a
 * shared comparison. Each public entry point differs only in what it counts: nothing, matching
 * fields across assets, the size of a list, or matching fields in one tree. The comparison reads
 * the expected count from the predicate, applies the operator, then inverts the result when the
 * predicate is negated. A missing or unparsable expected count, or an operator other than the
 * three listed, raises an EvaluatorException.
 */
package com.sysavio.marvin.engine;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.IField;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Decides the multi-field operators (NUMINSTANCESEQUAL, NUMINSTANCESGREATERTHAN,
 * NUMINSTANCESLESSTHAN): the number of instances of the field is compared with the predicate's
 * value. No data counts as zero instances.
 */
public final class MultiFieldDeterminator {

	private static final Logger logger = Logger.getLogger(MultiFieldDeterminator.class);

	private MultiFieldDeterminator() {
	}

	/**
	 * The title has no data for the field.
	 */
	public static boolean determine(Predicate predicate) throws EvaluatorException {
		// A count of zero makes NUMINSTANCESEQUAL with 0 true and NUMINSTANCESLESSTHAN with 1
		// true.
		return compare(predicate, 0);
	}

	/**
	 * The instances are the fields at the predicate's xpath in all the assets.
	 */
	public static boolean determineAssets(Predicate predicate, List<Asset> assets) throws EvaluatorException {
		int count = 0;
		for (Asset asset : assets) {
			for (IField field : asset.getFields()) {
				// Fields are matched by xpath equality, so two fields at the same path in one
				// asset count as two.
				if (predicate.getFieldLeft().equals(field.getTtvXPath())) {
					count++;
				}
			}
		}
		return compare(predicate, count);
	}

	public static boolean determineIFieldList(Predicate predicate, List<? extends IField> fields) throws EvaluatorException {
		// A null list counts as zero instances, the same as an empty one.
		return compare(predicate, fields == null ? 0 : fields.size());
	}

	public static boolean determineFieldTreeList(Predicate predicate, List<FieldTree> trees) throws EvaluatorException {
		return compare(predicate, trees == null ? 0 : trees.size());
	}

	/**
	 * The instances are the fields at the predicate's xpath in the tree.
	 */
	public static boolean determineFieldTree(Predicate predicate, FieldTree tree) throws EvaluatorException {
		return compare(predicate, EvalUtil.getFields(tree, predicate.getFieldLeft(), true).size());
	}

	private static boolean compare(Predicate predicate, int count) throws EvaluatorException {
		int expected = expectedCount(predicate);
		LogicalOperator operator = predicate.getOperator();
		boolean result;
		switch (operator) {
		case NUMINSTANCESEQUAL:
			result = count == expected;
			break;
		case NUMINSTANCESGREATERTHAN:
			result = count > expected;
			break;
		case NUMINSTANCESLESSTHAN:
			result = count < expected;
			break;
		default:
			throw new EvaluatorException("not a multi-field operator: " + operator);
		}
		// Negation applies after the comparison: a count of 2 against 3 with
		// NUMINSTANCESGREATERTHAN gives false, which becomes true.
		if (Boolean.TRUE.equals(predicate.getNot())) {
			result = !result;
		}
		logger.debug(predicate.getFieldLeft() + " " + operator + " " + expected + " (" + count + ")==" + result);
		return result;
	}

	private static int expectedCount(Predicate predicate) throws EvaluatorException {
		if (predicate instanceof PredicateRightValue) {
			List<String> values = ((PredicateRightValue) predicate).getValue();
			if (values != null && !values.isEmpty()) {
				try {
					// Only the first value is used, and it is trimmed first: " 3 " gives 3, and
					// any further values are ignored.
					return Integer.parseInt(values.get(0).trim());
				} catch (NumberFormatException e) {
					throw new EvaluatorException("not a number of instances: " + values.get(0), e);
				}
			}
		}
		// Reached when the predicate carries no right value, or its value list is null or empty.
		throw new EvaluatorException("no number of instances given for " + predicate.getFieldLeft());
	}
}
