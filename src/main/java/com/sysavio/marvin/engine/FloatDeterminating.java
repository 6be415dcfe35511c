/*
 * Evaluates one criteria predicate against a float field: the field's typed value is the left
 * side, and the predicate's string values, parsed again on each call, are the right side.
 * Single-value comparisons go through getRhsAsFloat, which narrows the parsed list to exactly one
 * entry, while in and notIn use the whole list. A null field or one flagged unparsable gives a
 * null left side. Comparisons then return false without parsing the right side, so notEqual and
 * notIn return true. Text, length, date and time operators throw IllegalOperationException.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.IField;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;

public class FloatDeterminating implements IDeterminating {

	/**
	 * Read as a PredicateRightValue only when an operator runs, so a malformed right side is not
	 * noticed at construction.
	 */
	private Predicate predicate;
	/**
	 * May be null, which stands for an absent value and is what isEmpty tests.
	 */
	private IField field;
	
	public FloatDeterminating (Predicate predicate, IField field) throws EvaluatorException {
		this.field = field;
		this.predicate = predicate;
	}
	
	/**
	 * Returns null for a null or unparsable field; otherwise the typed value must be a Float, or
	 * the cast throws ClassCastException.
	 */
	private Float geLhs() throws EvaluatorException {
		if (!containsUnparsable() && field !=null) 
			return (Float) field.getTypedValue();
		
		return null;
	}
	
	/**
	 * Example: values ["3"] give 3.0f, while ["1","2"] throw EvaluatorException, and an empty list
	 * throws inside getRhsAsFloatList.
	 */
	private Float getRhsAsFloat() throws EvaluatorException {
		List<Float> list = getRhsAsFloatList();
		
		if (list.size() == 1)
			return list.get(0);
		else 
			throw new EvaluatorException("Predicate with ID and operator " 
					+ predicate.getOperator().name() + " has a list as a RHS.");
	}
	
	/**
	 * The predicate must be a PredicateRightValue. An empty value list throws. Float.parseFloat
	 * accepts forms such as "2.5", "1e3" and "NaN", while "abc" ends as EvaluatorException.
	 */
	private List<Float> getRhsAsFloatList() throws EvaluatorException {
		// Any other Predicate subtype fails this cast with ClassCastException.
		PredicateRightValue rightPredicate = (PredicateRightValue)predicate;
		if (rightPredicate.getValue().size() == 0) 
			throw new EvaluatorException("Predicate with ID and operator " 
					+ predicate.getOperator().name() + " is missing a RHS.");
		
		try {
			List<Float> values = new ArrayList<Float>();
			// Every entry is parsed before any comparison, so one bad entry fails in even when an
			// earlier entry would match.
			for (String predVal : rightPredicate.getValue())
				values.add(Float.parseFloat(predVal));
			
			return values;
		} catch (NumberFormatException e) {
			throw new EvaluatorException("value must be a Float number", e);
		}
	}
	
	@Override
    public boolean equal() throws EvaluatorException {
		Float lhs = geLhs();
		// Float.equals compares bit patterns, so NaN equals NaN and 0.0f does not equal -0.0f,
		// unlike ==.
		return (lhs != null) && lhs.equals(getRhsAsFloat());
	}
	
	@Override
    public boolean greaterThan() throws EvaluatorException {
		Float lhs = geLhs();
		// compareTo puts -0.0f below 0.0f and NaN above positive infinity; lhs 2.5 with rhs "2"
		// gives a positive result, so true.
		return (lhs != null) && (lhs.compareTo(getRhsAsFloat())) > 0;
	}

	@Override
    public boolean greaterThanEqual() throws EvaluatorException {
		Float lhs = geLhs();
		return (lhs != null) && (lhs.compareTo(getRhsAsFloat())) >= 0;
	}

	@Override
    public boolean in() throws EvaluatorException {
		Float lhs = geLhs();
		if (lhs == null) {
			return false;
		}
		
		for (Float compVal : getRhsAsFloatList()) {
			if (field != null && lhs.equals(compVal)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Ignores parsability: an unparsable field is not empty, and containsUnparsable is what
		// tells that case apart.
		return (field == null);
	}

	@Override
	public boolean isNotEmpty() {
		return (field != null);
	}

	@Override
    public boolean lessThan() throws EvaluatorException {
		Float lhs = geLhs();
		return lhs != null && (lhs.compareTo(getRhsAsFloat())) < 0;
	}

	@Override
    public boolean lessThanEqual() throws EvaluatorException {
		Float lhs = geLhs();
		return lhs != null && (lhs.compareTo(getRhsAsFloat())) <= 0;
	}

	@Override
    public boolean contains() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean notEqual() throws EvaluatorException {
		// For a null field equal is false, so this returns true without reading the right side.
		return  !equal();
	}

	@Override
    public boolean notIn() throws IllegalOperationException, EvaluatorException {
		return !in();
	}

	@Override
    public boolean lengthEquals() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean lengthGreaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean lengthLessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean regex() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean startsWith() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean endsWith() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean greaterThanToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean lessThanToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean containsUnparsable() {
		// A null field reports parsable, so absence counts as empty rather than unparsable.
		if(field == null)
			return false;
		
		return !field.getParsable();
	}
	
	@Override
    public boolean doesNotContain() throws IllegalOperationException {
	    throw new IllegalOperationException();
    }

    @Override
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
