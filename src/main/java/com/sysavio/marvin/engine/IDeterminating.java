/*
 * Declares the operator set an evaluator can apply to one field value against a predicate's right
 * side, with one boolean method per operator. The string, long and float implementations answer
 * the operators that suit their type and throw IllegalOperationException for the rest.
 * EvaluatorException reports bad right-hand input, such as a missing, repeated or non-numeric
 * value.
 */
package com.sysavio.marvin.engine;

public interface IDeterminating {

	boolean equal()	throws IllegalOperationException,
			EvaluatorException;

	boolean lessThan() throws IllegalOperationException,
			EvaluatorException;

	boolean isEmpty() throws IllegalOperationException,
			EvaluatorException;

	boolean greaterThanEqual() throws IllegalOperationException,
			EvaluatorException;

	boolean lessThanEqual() throws IllegalOperationException,
			EvaluatorException;

	boolean greaterThan() throws IllegalOperationException,
			EvaluatorException;

	boolean notEqual() throws IllegalOperationException,
			EvaluatorException;

	boolean contains() throws IllegalOperationException,
			EvaluatorException;
	
	boolean doesNotContain() throws IllegalOperationException,
    EvaluatorException;

	boolean notIn() throws IllegalOperationException,
			EvaluatorException;

	boolean in() throws IllegalOperationException,
			EvaluatorException;

	boolean lengthEquals() throws IllegalOperationException,
			EvaluatorException;

	boolean lengthLessThan() throws IllegalOperationException,
			EvaluatorException;

	boolean lengthGreaterThan() throws IllegalOperationException,
			EvaluatorException;

	boolean regex() throws IllegalOperationException,
			EvaluatorException;

	boolean startsWith() throws IllegalOperationException,
			EvaluatorException;

	boolean endsWith() throws IllegalOperationException,
			EvaluatorException;

	boolean lessThanToday() throws IllegalOperationException,
			EvaluatorException;

	boolean greaterThanToday() throws IllegalOperationException,
			EvaluatorException;

	boolean isNotEmpty() throws IllegalOperationException,
			EvaluatorException;

	/**
	 * In the float and long implementations an unparsable value is not counted as empty, so this
	 * is the way a caller tells it apart from a missing one.
	 */
	boolean containsUnparsable()
			throws IllegalOperationException, EvaluatorException;
	
	/**
	 * The only operator that takes an argument, the tier index, and the only one declared without
	 * EvaluatorException.
	 */
	boolean tierEquals(int tier) throws IllegalOperationException;


	/**
	 * The date equals the right-hand date, which like the other "today" operators is relative to
	 * today.
	 */
	boolean equalToToday() throws IllegalOperationException, EvaluatorException;

	boolean timeEquals() throws IllegalOperationException, EvaluatorException;

	boolean timeLessThan() throws IllegalOperationException, EvaluatorException;

	boolean timeGreaterThan() throws IllegalOperationException, EvaluatorException;
}
