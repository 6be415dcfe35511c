/*
 * Evaluates predicates on a boolean field. The field's typed value is compared with the
 * predicate's right-hand strings, each read through Boolean.parseBoolean. Only equal, notEqual,
 * isEmpty, isNotEmpty and containsUnparsable give answers; every other operator throws
 * IllegalOperationException.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.IField;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;

public class BooleanDeterminating implements IDeterminating {
	private IField field;
	private Predicate predicate;
	/**
	 * Only stores its inputs, so a missing or multi-valued right-hand side is reported when equal
	 * is first called, not here.
	 */
	public BooleanDeterminating(Predicate predicate, IField field) throws EvaluatorException {
		this.field = field;
		this.predicate = predicate;
	}

	private Boolean geBooleanLhs() throws EvaluatorException {
		// A null result stands for both an absent field and an unparsable one, and equal treats
		// the two alike.
		if (containsUnparsable() || field==null) {
			return null;
		} else {
			return (Boolean)field.getTypedValue();
		}
	}

	private Boolean getRhsAsBoolean() throws EvaluatorException {
		List<Boolean> list = getRhsAsBooleanList();
		// Exactly one value is required; an empty list has already been rejected by
		// getRhsAsBooleanList, so this branch handles two or more values.
		if (list.size()==1) {
			return list.get(0);
		} else {
			throw new EvaluatorException("Predicate with ID and operator " + predicate.getOperator().name() + " has a list as a RHS.");			
		}
	}
	
	private List<Boolean> getRhsAsBooleanList() throws EvaluatorException {
		// The predicate must be a PredicateRightValue; any other kind fails with
		// ClassCastException.
		PredicateRightValue rightPredicate = (PredicateRightValue)predicate;
		if (rightPredicate.getValue().size()==0) {
			throw new EvaluatorException("Predicate with ID and operator " + predicate.getOperator().name() + " is missing a RHS.");
		}
		try {
			List<Boolean> values = new ArrayList<Boolean>();
			for (String predVal : rightPredicate.getValue()) {
				// parseBoolean yields true only for "true" in any letter case; every other string,
				// such as "1" or "yes", becomes false.
				values.add(Boolean.parseBoolean(predVal));
			}
			return values;
		} catch (NumberFormatException e) {
			throw new EvaluatorException("value must be a boolean number", e);
		}
	}

	public boolean equal() throws EvaluatorException {
		Boolean lhs = geBooleanLhs();
		// A null left side makes the result false without reading the right side, so notEqual
		// returns true for an absent or unparsable field.
		return lhs!=null && lhs.equals(getRhsAsBoolean());
	}

	public boolean greaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean greaterThanEqual() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean in() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	/**
	 * Only checks whether the field is present; a present field is never empty, whatever its
	 * value.
	 */
	public boolean isEmpty() throws IllegalOperationException {
		return field == null;
	}
	
	public boolean isNotEmpty() {
		return field != null;
	}
	
	public boolean lessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lessThanEqual() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean contains() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean doesNotContain() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean notEqual() throws IllegalOperationException, EvaluatorException {
		return !equal();
	}

	public boolean notIn() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lengthEquals() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lengthGreaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lengthLessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean regex() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean startsWith() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean endsWith() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean containsUnparsable() {
		// An absent field counts as parsable, so it is reported by isEmpty rather than here.
		if (field==null) {
			return false;
		}
		return !field.getParsable();
	}

	public boolean greaterThanToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lessThanToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean tierEquals(int tier) throws IllegalOperationException {
		throw new IllegalOperationException();
	}


	public boolean equalToToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean timeEquals() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean timeLessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean timeGreaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}
}
