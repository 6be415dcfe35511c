package com.ericsson.cms.criteria;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Bound to XML by constant name, so renaming a constant changes the values accepted in XML.
 */
@XmlEnum
public enum LogicalOperator {
	EQUAL,
	LESSTHAN,
	GREATERTHAN,
	LESSTHANEQUAL,
	GREATERTHANEQUAL,
	ISEMPTY,
	ISNOTEMPTY,
	NOTEQUAL,
	CONTAINS,
	DOESNOTCONTAIN,
	IN,
	NOTIN,
	AND,
	OR,
	NOT,
	XOR,
	
	STARTSWITH,
	ENDSWITH,
	DOESNOTSTARTWITH,
	DOESNOTENDWITH,
	EVALCHILDFIELDS,
	LENGTHEQUALS,
	LENGTHLESSTHAN,
	LENGTHGREATERTHAN,
	REGEX,
	GREATERTHANTODAY,
	LESSTHANTODAY,
	EQUALTOTODAY,
	CONTAINSUNPARSABLE,
	NOTGREATERTHANTODAY,
	NOTLESSTHANTODAY,
	DOESNOTCONTAINUNPARSABLE,
	TIER1EQUALS,
	TIER2EQUALS,
	TIER3EQUALS,
	TIER4EQUALS,
	TIMEEQUALS,
	TIMELESSTHAN,
	TIMEGREATERTHAN,
	
	// custom added operator
	MISSINGCONTENT,

	ISNULL,
	ISNOTNULL,
	BETWEEN,
	FIELDINVALID,
	
	//'multi-field' operator is a variation of a regular one
	// that imply "empty field is ok"
	NUMINSTANCESEQUAL(true),
	NUMINSTANCESGREATERTHAN(true),
	NUMINSTANCESLESSTHAN(true);

	/**
	 * True only for the three NUMINSTANCES constants unless changed through the public setter.
	 */
	private boolean multiField;

	/**
	 * default non-multi field (one instance) constructor
	 */
	LogicalOperator() {
		setMultiField(false);
	}

	LogicalOperator(boolean multiField) {
		setMultiField(multiField);
	}

	/**
	 * Lookup the <code>LogicalOperator</code> per the search criteria (operator).
	 * 
	 * @param operator
	 * @return
	 */
	public static LogicalOperator lookUp(String operator) {
		// Matching ignores case on the constant name, so "notin" gives NOTIN; a null or unknown
		// name ends in IllegalArgumentException.
		LogicalOperator[] allOper = LogicalOperator.values();
		for (LogicalOperator oper : allOper) {
			if (oper.name().equalsIgnoreCase(operator)) {
				return oper;
			}
		}
		throw new IllegalArgumentException("No value found for " + operator);
	}

	/**
	 * Returns the inverted operator; operators without an inverse return
	 * themselves.
	 * 
	 * @return
	 */
	public LogicalOperator invert() {
		// Negating pairs map both ways, so invert().invert() returns the original; boolean, tier,
		// length and regex operators map to themselves, so negating them has no effect.
		switch (this) {
		case EQUAL:
			return NOTEQUAL;
		// Ordering inverts to the complementary bound: LESSTHAN gives GREATERTHANEQUAL, so a value
		// equal to the bound switches sides.
		case LESSTHAN:
			return GREATERTHANEQUAL;
		case GREATERTHAN:
			return LESSTHANEQUAL;
		case LESSTHANEQUAL:
			return GREATERTHAN;
		case GREATERTHANEQUAL:
			return LESSTHAN;
		case ISEMPTY:
			return ISNOTEMPTY;
		case ISNOTEMPTY:
			return ISEMPTY;
		case ISNULL:
			return ISNOTNULL;
		case ISNOTNULL:
			return ISNULL;
		case NOTEQUAL:
			return EQUAL;
		case CONTAINS:
			return DOESNOTCONTAIN;
		case DOESNOTCONTAIN:
			return CONTAINS;
		case IN:
			return NOTIN;
		case NOTIN:
			return IN;
		case STARTSWITH:
			return DOESNOTSTARTWITH;
		case DOESNOTSTARTWITH:
			return STARTSWITH;
		case ENDSWITH:
			return DOESNOTENDWITH;
		case DOESNOTENDWITH:
			return ENDSWITH;
		case GREATERTHANTODAY:
			return NOTGREATERTHANTODAY;
		case NOTGREATERTHANTODAY:
			return GREATERTHANTODAY;
		case LESSTHANTODAY:
			return NOTLESSTHANTODAY;
		case NOTLESSTHANTODAY:
			return LESSTHANTODAY;
		case CONTAINSUNPARSABLE:
			return DOESNOTCONTAINUNPARSABLE;
		case DOESNOTCONTAINUNPARSABLE:
			return CONTAINSUNPARSABLE;
		case TIER1EQUALS:
			return TIER1EQUALS;
		case TIER2EQUALS:
			return TIER2EQUALS;
		case TIER3EQUALS:
			return TIER3EQUALS;
		case TIER4EQUALS:
			return TIER4EQUALS;
		case AND:
			return AND;
		case OR:
			return OR;
		case NOT:
			return NOT;
		case XOR:
			return XOR;
		case EVALCHILDFIELDS:
			return EVALCHILDFIELDS;
		case LENGTHEQUALS:
			return LENGTHEQUALS;
		case LENGTHLESSTHAN:
			return LENGTHLESSTHAN;
		case LENGTHGREATERTHAN:
			return LENGTHGREATERTHAN;
		case REGEX:
			return REGEX;
		// Reached by EQUALTOTODAY, the TIME operators, MISSINGCONTENT and the NUMINSTANCES
		// operators, which also invert to themselves.
		default:
			return this;
		}
	}

	/**
	 * What the operator compares its field with: a list of values (IN, NOTIN), nothing (the
	 * emptiness and validity tests), child predicates (EVALCHILDFIELDS), a lower and an upper
	 * value (BETWEEN) or one value.
	 */
	public ParamType getParamType() {
		switch (this) {
		case IN:
		case NOTIN:
			return ParamType.LIST;
		case ISEMPTY:
		case ISNOTEMPTY:
		case ISNULL:
		case ISNOTNULL:
		case FIELDINVALID:
		case CONTAINSUNPARSABLE:
		case DOESNOTCONTAINUNPARSABLE:
		case MISSINGCONTENT:
			return ParamType.NONE;
		case EVALCHILDFIELDS:
			return ParamType.COMPLEX;
		case BETWEEN:
			return ParamType.RANGE;
		default:
			return ParamType.VALUE;
		}
	}

	/** True for the negated operators, such as NOTEQUAL, NOTIN or DOESNOTCONTAIN. */
	public boolean containsNot() {
		return name().contains("NOT");
	}

	public void setMultiField(boolean multiField) {
		this.multiField = multiField;
	}

	public boolean isMultiField() {
		return multiField;
	}
}
