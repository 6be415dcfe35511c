/*
 * Evaluates a criteria predicate against a long value that comes from a field's typed value or is
 * passed in directly. The value is read once at construction into rhs, together with a parsable
 * flag, and getLongLhs hands it back as the left side of each comparison. The predicate's strings
 * are parsed on every call: single-value operators need exactly one entry through getRhsAsLong,
 * while in and notIn walk the whole list. A null value makes the comparisons false before any
 * parsing happens, and the emptiness and parsability checks read only the stored state.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.IField;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;

public class LongDeterminating implements IDeterminating {

	/**
	 * Null when the field was null or unparsable, or when it held no typed value.
	 */
	private Long rhs;
	private Predicate predicate;
	/**
	 * Set to true for a null field and in the direct-value constructor, so those cases count as
	 * empty rather than unparsable.
	 */
	private boolean parsable;
	
	/**
	 * The typed value is read only when the field is parsable, and it must be a Long or the cast
	 * throws ClassCastException.
	 */
	public LongDeterminating (Predicate predicate, IField field) throws EvaluatorException {
		this.predicate = predicate;
		
		if(field != null) {
			parsable = field.getParsable();
			
			if (parsable)
				rhs = (Long) field.getTypedValue();
		} else {
			parsable = true;
		}
	}

	/**
	 * A null argument here behaves like a null field: isEmpty returns true.
	 */
	public LongDeterminating (Predicate predicate, Long rhs) {
		this.predicate = predicate;
		this.rhs = rhs;
		parsable = true;
	}
	
	private Long getLongLhs() throws EvaluatorException {
		return rhs;
	}
	
	private Long getRhsAsLong() throws EvaluatorException {
		List<Long> list = getRhsAsLongList();
		
		// Example: ["42"] gives 42L, while ["1","2"] throws EvaluatorException.
		if (list.size() == 1)
			return list.get(0);
		else 
			throw new EvaluatorException("Predicate with ID and operator " 
					+ predicate.getOperator().name() + " has a list as a RHS.");
	}
	
	/**
	 * The predicate must be a PredicateRightValue. Long.parseLong rejects "1.5" and numbers
	 * beyond the long range, and these surface as EvaluatorException.
	 */
	private List<Long> getRhsAsLongList() throws EvaluatorException {
		PredicateRightValue rightPredicate = (PredicateRightValue)predicate;
		if (rightPredicate.getValue().size() == 0) 
			throw new EvaluatorException("Predicate with ID and operator " 
					+ predicate.getOperator().name() + " is missing a RHS.");
		
		try {
			List<Long> values = new ArrayList<Long>();
			// Parsing covers every entry before in compares anything, so one bad entry throws even
			// if an earlier entry matches.
			for (String predVal : rightPredicate.getValue()) {
				values.add(Long.parseLong(predVal));
			}
			return values;
		} catch (NumberFormatException e) {
			throw new EvaluatorException("value must be a long number", e);
		}
	}
	
	@Override
    public boolean equal() throws EvaluatorException {
		Long leftLhs = getLongLhs();
		// equals compares numeric values; == on boxed Longs outside the cached range -128 to 127
		// would compare object identity.
		return (leftLhs != null) && leftLhs.equals(getRhsAsLong());
	}
	
	@Override
    public boolean greaterThan() throws EvaluatorException {
		Long lhs = getLongLhs();
		// Example: a value of 5 against rhs "3" gives a positive compareTo, so true; a null value
		// returns false before "3" is parsed.
		return (lhs != null) && getLongLhs().compareTo(getRhsAsLong()) > 0;
	}

	@Override
    public boolean greaterThanEqual() throws EvaluatorException {
		Long lhs = getLongLhs();
		return (lhs != null) && getLongLhs().compareTo(getRhsAsLong()) >= 0;
	}

	@Override
    public boolean in() throws EvaluatorException {
		Long value = getLongLhs();
		
		if (value == null) {
			return false;
		}
		
		for (Long compVal : getRhsAsLongList()) {
			if (value.equals(compVal)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEmpty() throws IllegalOperationException {
		// Cases: a null field gives rhs null and parsable true, so empty; an unparsable field
		// gives parsable false, so not empty; a parsed value gives not empty.
		return ((this.rhs == null) && this.parsable);
	}

	@Override
	public boolean isNotEmpty() throws IllegalOperationException {
		return !this.isEmpty();
	}

	@Override
    public boolean lessThan() throws EvaluatorException {
		// Tests the stored value directly, which is the same object getLongLhs returns.
		return (rhs != null) && getLongLhs().compareTo(getRhsAsLong()) < 0;
	}

	@Override
    public boolean lessThanEqual() throws EvaluatorException {
		return (rhs != null) && getLongLhs().compareTo(getRhsAsLong()) <= 0;
	}

	@Override
    public boolean contains() throws IllegalOperationException {
		throw new IllegalOperationException();
	}
	
	@Override
    public boolean doesNotContain() throws IllegalOperationException {
		// contains always throws, so this throws IllegalOperationException before the negation is
		// reached.
		return !this.contains();
	}

	@Override
    public boolean notEqual() throws EvaluatorException {
		// With no value, equal is false, so this returns true without parsing the right side.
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
		// Depends only on the flag set in a constructor; it is false for a null field and for a
		// directly passed value.
		return !parsable;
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
