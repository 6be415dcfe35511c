/*
 * Compares a date field with a date taken from the predicate, to the day. Both values are
 * truncated to midnight in the default time zone when the object is constructed. The right-hand
 * string is either an integer day offset from now or an absolute yyyy-MM-dd date. Ordering
 * operators return false when the field value is null. The "today" operators reuse the plain
 * comparisons, so they depend on the right-hand value, for example "0" for today.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.IField;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateDeterminating implements IDeterminating {
	private Date value;
	private Date comparison;
	private String exceptionMsg = "value must be a date";
	private IField field;
	
	/**
	 * Both dates are fixed here, so a relative date reflects the construction time, not the time
	 * of evaluation. comparison stays null when the predicate is not a PredicateRightValue.
	 */
	public DateDeterminating(Predicate predicate, IField field) throws EvaluatorException {
		this.field = field;
		if (!containsUnparsable()) {
			value = getValue(field);
		}
		if (predicate instanceof PredicateRightValue) {
			comparison = getComparison((PredicateRightValue)predicate);
		}
	}
	
	private Date getComparison(PredicateRightValue predicate) throws EvaluatorException {
		try {
			// Only the first right-hand value is used. An empty list raises
			// IndexOutOfBoundsException, which is rethrown as EvaluatorException. An empty string
			// passes isInteger and then parses to 0, so it means today.
			String s = predicate.getValue().get(0);
			Date date = null;
			if (isInteger(s)) {
				date = getRelativeDate(s);
			} else {
				date = parseDate(s);
			}
			return startOfDay(date);
		} catch (ParseException ide) {
			throw new EvaluatorException(this.exceptionMsg, ide);
		} catch (IndexOutOfBoundsException ioobe) {
			throw new EvaluatorException(this.exceptionMsg, ioobe);
		}
	}
	
	public Date getRelativeDate(String s) {
		int numDays = getInteger(s);
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		// The offset is added in hours (days × 24) before the time is cleared; e.g. "-2" gives
		// midnight two days before the current day.
		cal.add(Calendar.HOUR, (numDays*24));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();				
	}
	
	private Date parseDate(String date) throws ParseException {
		String format = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// Only the first ten characters are parsed, so a trailing time part is ignored. A shorter
		// string is parsed whole.
		return formatter.parse(date.substring(0,Math.min(date.length(), format.length())));		
	}

	/**
	 * An empty string is accepted as an integer without parsing.
	 */
	private boolean isInteger(String s) {
		try {
			if (!s.isEmpty()) {
				Integer.parseInt(s);
			}
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	private int getInteger(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private Date getValue(IField field) throws EvaluatorException {
		// Null means no comparable value, and the comparison operators then return false.
		if (field==null || containsUnparsable()) {
			return null;
		} else if (!field.getDataType().equals("date")) {
			throw new EvaluatorException(exceptionMsg + " - is not a date");
		}
		
		Date date = (Date)field.getTypedValue();
		return startOfDay(date);
	}

	private Date startOfDay(Date date) {
		// Uses the default time zone and locale, so "midnight" is local midnight.
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	public boolean equal() {
		// A missing value gives false; since value is non-null at this point, a null comparison
		// also gives false.
		if (value == null) {
			return false;
		}
		return value.equals(comparison);
	}

	public boolean greaterThan() {
		if (value == null) {
			return false;
		}
		return value.after(comparison);
	}

	public boolean greaterThanEqual() {
		if (value == null) {
			return false;
		}
		// Both sides are at midnight, so equality here means the same calendar day.
		return value.after(comparison) || value.equals(comparison);
	}

	public boolean in() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean isEmpty() throws IllegalOperationException {
		return field == null;
	}
	
	public boolean isNotEmpty() {
		return field != null;
	}
	
	public boolean lessThan() {
		if (value == null) {
			return false;
		}
		return value.before(comparison);
	}

	public boolean lessThanEqual() {
		if (value == null) {
			return false;
		}
		return value.before(comparison) || value.equals(comparison);
	}

	public boolean contains() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean notEqual() {
		// True when the value is missing, because equal returns false in that case.
		return !equal();
	}

	public boolean notIn() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lengthEquals() throws IllegalOperationException  {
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

	public boolean greaterThanToday() {
		// Identical to greaterThan; today is meant only when the right-hand value is "0" or empty.
		return greaterThan();
	}
	
	public boolean lessThanToday() {
		return lessThan();
	}

	public boolean containsUnparsable() {
		if (field==null) {
			return false;
		}
		return !field.getParsable();
	}

	public boolean doesNotContain() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean tierEquals(int tier) throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	/**
	 * @return the value
	 */
	public Date getValue() {
		return value;
	}

	/**
	 * @return the comparison
	 */
	public Date getComparison() {
		return comparison;
	}


	/**
	 * Identical to equal, with the same dependence on the right-hand value.
	 */
	public boolean equalToToday() {
		return equal();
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
