/*
 * Evaluates a predicate against a text value, taken from a field's raw value or passed in
 * directly, and compares it with the predicate's list of strings. When ignoreCase is set and the
 * value is non-empty, the constructors uppercase the value and the list once, so later operators
 * compare without regard to case. The class supports equality, membership, substring, prefix,
 * suffix, regex, length and slash-separated tier tests. Ordering, date and time operators throw
 * IllegalOperationException. Several single-value operators read only the first entry of the
 * comparison list.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.IField;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class StringDeterminating implements IDeterminating {

	/**
	 * Used only to report regex evaluation errors.
	 */
	private static final Logger logger = Logger.getLogger(Determinator.class);
	/**
	 * Null when no field was given; an empty string is treated the same as null by isEmpty.
	 */
	private String value;
	/**
	 * Remains null for predicates that are not a PredicateRightValue.
	 */
	private List<String> comparison;
	private IField field;
	
	/**
	 * Takes the field's raw string from getValue, not its typed value; the field is kept only for
	 * containsUnparsable.
	 */
	public StringDeterminating(Predicate predicate, IField field) {
		if (predicate instanceof PredicateRightValue) {
			PredicateRightValue rightPred = (PredicateRightValue)predicate;
			comparison = rightPred.getValue();
		}
		value = (field != null) ? field.getValue() : null;

		this.field = field;
		// value must be assigned before this check; a null or empty value skips convertCase, so
		// convertCase never sees null.
		if (isNotEmpty() && predicate.getIgnoreCase()) {
			convertCase();
		}
	}

	/**
	 * No field is stored here, so containsUnparsable returns false.
	 */
	public StringDeterminating(Predicate predicate, String rhs) {
		if (predicate instanceof PredicateRightValue) {
			PredicateRightValue rightPred = (PredicateRightValue)predicate;
			comparison = rightPred.getValue();
		}
		value = rhs;

		if (isNotEmpty() && predicate.getIgnoreCase()) {
			convertCase();
		}
	}
	
	private void convertCase() {
		value = value.toUpperCase();
		if (comparison == null) {
			return;
		}
		// Works on a copy so the list obtained from the predicate is not written to; ["abc","De"]
		// becomes ["ABC","DE"].
		comparison = new ArrayList<String>(comparison);
		for (int i = 0; i < comparison.size(); i++) {
			comparison.set(i, comparison.get(i).toUpperCase());
		}
	}

	@Override
	public boolean equal() {
		// Uses only the first entry: value "b" against ["a","b"] is false here but true for in.
		return (value!=null) && value.equals(comparison.get(0));
	}
	
	@Override
    public boolean greaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
	public boolean in() {
		if (value != null) {
			for (String compVal : comparison) {
				if (value.equals(compVal)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
    public boolean lessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
	public boolean contains() {
		for (String compVal : comparison) {
			// Matches on any substring, so an empty-string entry matches every non-null value.
			if (value != null && value.contains(compVal)) {
				return true;
			}
		}
		return false;
	}

	@Override
    public boolean notEqual() {
		return equal() == false;
	}

	@Override
    public boolean notIn() {
		return in() == false;
	}

	@Override
    public boolean greaterThanEqual() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
	public boolean isEmpty() {
		return value == null || value.isEmpty();
	}

	@Override
	public boolean isNotEmpty() {
		return value != null && !value.isEmpty();
	}

	@Override
    public boolean lessThanEqual() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean lengthEquals() throws IllegalOperationException {
		// Example: value "hello" with comparison "5" is true; comparison "abc" throws
		// IllegalOperationException.
		return value != null && value.length() == getComparisonLength();
	}

	@Override
    public boolean lengthGreaterThan() throws IllegalOperationException {
		return value != null && value.length() > getComparisonLength();
	}

	@Override
    public boolean lengthLessThan() throws IllegalOperationException {
		return value != null && value.length() < getComparisonLength();
	}

	@Override
    public boolean regex() throws IllegalOperationException {
		// String.matches needs the whole value to match: "ab" against "a" is false, but against
		// "a.*" it is true; an invalid pattern is logged and returns false.
		String regexStr = comparison.get(0);
		try {
			return value != null && value.matches(regexStr);
		} catch (Exception e) {
			logger.error("Error while checking regular expression: " + regexStr 
					+ "for value: " + value);
			return false;
		}
	}

	private int getComparisonLength() throws IllegalOperationException {
		String str = comparison.get(0);
		long length;
		try {
			length = Long.parseLong(str);
			// Clamps out-of-int-range lengths: "99999999999" becomes Integer.MAX_VALUE, so
			// lengthLessThan holds for any value.
			if (length > Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			} else if(length < Integer.MIN_VALUE) {
				return Integer.MIN_VALUE;
			}
		} catch (NumberFormatException e) {
			throw new IllegalOperationException("Illegal Number! " + str);
		}
		return (int)length;
	}

	@Override
    public boolean startsWith() throws IllegalOperationException {
		return value != null && value.startsWith(comparison.get(0));
	}

	@Override
    public boolean endsWith() throws IllegalOperationException {
		return value != null && value.endsWith(comparison.get(0));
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
		// A null field is not unparsable.
		if(field == null)
			return false;
		
		return !field.getParsable();
	}

	@Override
    public boolean doesNotContain() throws IllegalOperationException {
	    // A null value matches nothing, so this returns true.
	    return !contains();
    }
	

    /**
     * Compares the tier-th "/"-separated segment of the value (1-based) with the first comparison value.
     */
    @Override
    public boolean tierEquals(int tier) throws IllegalOperationException {
        if (isEmpty())
            return false;

        // StringTokenizer skips empty segments, so "/a//b" yields only "a" and "b".
        StringTokenizer tokenizer = new StringTokenizer(value, "/");
        int currTier = 1;
        // Example: "a/b/c" with tier 2 skips "a" and stops with currTier 2; a tier of 0 or below
        // leaves currTier at 1 and returns false.
        for (; currTier < tier && tokenizer.hasMoreTokens(); currTier++){
            tokenizer.nextToken();
        }
        // Fails when the value has fewer segments than tier, such as tier 4 on "a/b/c".
        if (currTier == tier && tokenizer.hasMoreTokens()) {
            return tokenizer.nextToken().equals(comparison.get(0));
        }
        return false;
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
