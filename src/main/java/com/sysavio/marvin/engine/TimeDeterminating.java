/*
 * Evaluates comparison operators for a time field by comparing its raw string with the predicate's
 * right-hand strings. The constructor reads the field's string and the predicate's value list
 * once, and each operator then checks that a field exists before using them. The time operators
 * delegate to the plain equal, less-than and greater-than methods, while string, length, tier and
 * today operators throw IllegalOperationException.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.IField;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.List;

/**
 * Compares time values as plain strings; no date or time parsing is done.
 */
public class TimeDeterminating implements IDeterminating {

	private String value;
	/**
	 * Set only when the predicate is a PredicateRightValue and kept as the predicate returns it.
	 * The single-value operators read just its first entry.
	 */
	private List<String> comparison;
	/**
	 * Null means the field is absent. Each comparison tests this rather than value, so an absent
	 * field gives false.
	 */
	private IField field;
	
	public TimeDeterminating(Predicate predicate, IField field) {
		// Runs before this.field is assigned, so containsUnparsable() sees null here. As a result,
		// getValue returns field.getValue() for any non-null field.
		this.value = getValue(field);

		if(predicate instanceof PredicateRightValue)
			comparison = getComparison((PredicateRightValue)predicate);
		this.field = field;
	}

	private List<String> getComparison(PredicateRightValue predicate) {
		return predicate.getValue();
	}

	private String getValue(IField field) {
		if (!containsUnparsable() && field !=null) 
			return field.getValue();
		
		return null;
	}

	@Override
    public boolean equal() {
		// Only the first right-hand value is compared, and string equality is exact, so "09:30"
		// does not equal "9:30".
		return (field != null) && value.equals(comparison.get(0));
	}
	
	@Override
    public boolean greaterThan() {
		// Ordering is lexicographic, so it follows time order only for fixed-width values: "09:30"
		// sorts before "10:00", but "9:30" sorts after it.
		return (field != null) && value.compareTo(comparison.get(0)) > 0;
	}

	@Override
	public boolean in() {
		// An empty right-hand list gives false. With an absent field the loop still runs but never
		// matches.
		for (String compVal : comparison) {
			if (field != null && value.equals(compVal)) {
				return true;
			}
		}
		return false;
	}

	@Override
    public boolean lessThan() {
		return field != null && value.compareTo(comparison.get(0)) < 0;
	}

	@Override
    public boolean contains() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	@Override
    public boolean doesNotContain() throws IllegalOperationException {
		throw new IllegalOperationException();
	}
	
	@Override
    public boolean notEqual() {
		// True when the field is absent, since equal() is false then.
		return equal() == false;
	}

	@Override
    public boolean notIn() {
		// Likewise true for an absent field or an empty right-hand list.
		return in() == false;
	}

	@Override
    public boolean greaterThanEqual() {
		return (field != null) && value.compareTo(comparison.get(0)) >= 0;
	}

	@Override
	public boolean isEmpty() {
		// An absent field is empty, and a present field holding an empty string is empty too.
		return (field == null) || value.isEmpty();
	}

	@Override
	public boolean isNotEmpty() {
		return !isEmpty();
	}

	@Override
    public boolean lessThanEqual() {
		return field != null && value.compareTo(comparison.get(0)) <= 0;	}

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
		// Reflects the field's parsable flag, but value was already read as text regardless of it.
		if(field == null)
			return false;
		
		return !field.getParsable();
	}
	

    @Override
    public boolean tierEquals(int tier) throws IllegalOperationException {
        throw new IllegalOperationException();
    }


	public boolean equalToToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	/**
	 * The time operators reuse the string comparisons above, so they share the same fixed-width
	 * ordering rule.
	 */
	public boolean timeEquals() {
		return equal();
	}

	public boolean timeLessThan() {
		return lessThan();
	}

	public boolean timeGreaterThan() {
		return greaterThan();
	}
}
