/*
 * Lists the comparison and logical operators a search filter can carry, each with a string key.
 * lookUp maps a key back to its constant regardless of case, and toString and getName both return
 * that key. Field filters turn the key into a workflow SearchOperator with SearchOperator.valueOf,
 * so the keys double as those constant names. invert pairs each negatable operator with its
 * complement and returns the rest unchanged.
 */
package com.sysavio.metadatamanager.search;

public enum TreLogicalOperator {
	
	EQUAL("EQUAL"),
    LESSTHAN("LESSTHAN"),
    GREATERTHAN("GREATERTHAN"),
    LESSTHANEQUAL("LESSTHANEQUAL"),
    GREATERTHANEQUAL("GREATERTHANEQUAL"),
    ISEMPTY("ISEMPTY"),
    ISNOTEMPTY("ISNOTEMPTY"),
    NOTEQUAL("NOTEQUAL"),
    CONTAINS("CONTAINS"),
    DOESNOTCONTAIN("DOESNOTCONTAIN"),
    IN("IN"),
    NOTIN("NOTIN"),
    AND("AND"),
    OR("OR"),
    NOT("NOT"),
    XOR("XOR"),
    STARTSWITH("STARTSWITH"),
    ENDSWITH("ENDSWITH"),
    DOESNOTSTARTWITH("DOESNOTSTARTWITH"),
    DOESNOTENDWITH("DOESNOTENDWITH"),
    EVALCHILDFIELDS("evalChildFields"),
    LENGTHEQUALS("LENGTHEQUALS"),
    LENGTHLESSTHAN("LENGTHLESSTHAN"),
    LENGTHGREATERTHAN("LENGTHGREATERTHAN"),
    REGEX("REGEX"),
    GREATERTHANTODAY("GREATERTHANTODAY"),
    LESSTHANTODAY("LESSTHANTODAY"),
    CONTAINSUNPARSABLE("CONTAINSUNPARSABLE"),
    NOTGREATERTHANTODAY("NOTGREATERTHANTODAY"),
    NOTLESSTHANTODAY("NOTLESSTHANTODAY"),
    DOESNOTCONTAINUNPARSABLE("DOESNOTCONTAINUNPARSABLE"),
    TIER1EQUALS("TIER1EQUALS"),
    TIER2EQUALS("TIER2EQUALS"),
    TIER3EQUALS("TIER3EQUALS"),
    TIER4EQUALS("TIER4EQUALS");
	
	/**
	 * The key is the text lookUp matches and toString returns; every key equals its constant name
	 * except EVALCHILDFIELDS, whose key is evalChildFields.
	 */
	private String key;
	
	private TreLogicalOperator(String key) {
		
		this.key = key;
		}
	
    /**
     * Scans the constants in declaration order and returns the first whose key matches.
     */
    public static TreLogicalOperator lookUp(String operator) {
		
	TreLogicalOperator[] allOper = TreLogicalOperator.values();
	
	for (TreLogicalOperator oper : allOper) {
		// Because the match ignores case, "isempty" and "ISEMPTY" both give ISEMPTY, and
		// "EVALCHILDFIELDS" finds evalChildFields; a null argument matches nothing and falls
		// through to the exception.
		if (oper.key.equalsIgnoreCase(operator)) {
			return oper;
		}
	}
	// An unknown key fails with IllegalArgumentException, so callers never receive null.
	throw new java.lang.IllegalArgumentException("No value found for " + operator);		
			
	}
    
    /**
     * Returning the key rather than the constant name differs only for EVALCHILDFIELDS; name()
     * still gives the constant name.
     */
    public String toString() {
    	return key;
    	}

    /**
     * @return the operator key
     */
    public String getName() {
    	return key;
    	}
    
    /**
     * Returns the complementary operator; operators without one return themselves.
     * @return the inverted operator
     */
    public TreLogicalOperator invert() {
    
		// Each negatable operator is paired with its complement, so inverting twice gives back the
		// original: LESSTHAN becomes GREATERTHANEQUAL, and that becomes LESSTHAN again. The TODAY
		// operators pair with their NOT forms, and CONTAINSUNPARSABLE pairs with
		// DOESNOTCONTAINUNPARSABLE. The tier, logical, length, regex and EVALCHILDFIELDS operators
		// return themselves, so callers cannot tell from the result whether a real inversion
		// happened.
		if (this == TreLogicalOperator.EQUAL) return TreLogicalOperator.NOTEQUAL;
		else if (this == TreLogicalOperator.LESSTHAN) return TreLogicalOperator.GREATERTHANEQUAL;
		else if (this == TreLogicalOperator.GREATERTHAN) return TreLogicalOperator.LESSTHANEQUAL;
		else if (this == TreLogicalOperator.LESSTHANEQUAL) return TreLogicalOperator.GREATERTHAN;		
		else if (this == TreLogicalOperator.GREATERTHANEQUAL) return TreLogicalOperator.LESSTHAN;	
		else if (this == TreLogicalOperator.ISEMPTY) return TreLogicalOperator.ISNOTEMPTY;
		else if (this == TreLogicalOperator.ISNOTEMPTY) return TreLogicalOperator.ISEMPTY;
		else if (this == TreLogicalOperator.NOTEQUAL) return TreLogicalOperator.EQUAL;
		else if (this == TreLogicalOperator.CONTAINS) return TreLogicalOperator.DOESNOTCONTAIN;
		else if (this == TreLogicalOperator.DOESNOTCONTAIN) return TreLogicalOperator.CONTAINS;
		else if (this == TreLogicalOperator.IN) return TreLogicalOperator.NOTIN;
		else if (this == TreLogicalOperator.NOTIN) return TreLogicalOperator.IN;	
		else if (this == TreLogicalOperator.STARTSWITH) return TreLogicalOperator.DOESNOTSTARTWITH;
		else if (this == TreLogicalOperator.DOESNOTSTARTWITH) return TreLogicalOperator.STARTSWITH;
		else if (this == TreLogicalOperator.ENDSWITH) return TreLogicalOperator.DOESNOTENDWITH;
		else if (this == TreLogicalOperator.DOESNOTENDWITH) return TreLogicalOperator.ENDSWITH;	
		else if (this == TreLogicalOperator.GREATERTHANTODAY) return TreLogicalOperator.NOTGREATERTHANTODAY;
		else if (this == TreLogicalOperator.NOTGREATERTHANTODAY) return TreLogicalOperator.GREATERTHANTODAY;	
		else if (this == TreLogicalOperator.LESSTHANTODAY) return TreLogicalOperator.NOTLESSTHANTODAY;
		else if (this == TreLogicalOperator.NOTLESSTHANTODAY) return TreLogicalOperator.LESSTHANTODAY;
		else if (this == TreLogicalOperator.CONTAINSUNPARSABLE) return TreLogicalOperator.DOESNOTCONTAINUNPARSABLE;
		else if (this == TreLogicalOperator.DOESNOTCONTAINUNPARSABLE) return TreLogicalOperator.CONTAINSUNPARSABLE;
		//Tier equals operators invert to themselves.
		else if (this == TreLogicalOperator.TIER1EQUALS) return TreLogicalOperator.TIER1EQUALS;
		else if (this == TreLogicalOperator.TIER2EQUALS) return TreLogicalOperator.TIER2EQUALS;
		else if (this == TreLogicalOperator.TIER3EQUALS) return TreLogicalOperator.TIER3EQUALS;
		else if (this == TreLogicalOperator.TIER4EQUALS) return TreLogicalOperator.TIER4EQUALS;
		//Not sure what inverse means in this case.
		else if (this == TreLogicalOperator.AND) return TreLogicalOperator.AND;
		else if (this == TreLogicalOperator.OR) return TreLogicalOperator.OR;
		else if (this == TreLogicalOperator.NOT) return TreLogicalOperator.NOT;
		else if (this == TreLogicalOperator.XOR) return TreLogicalOperator.XOR;
		//Can not be inversed.
		else if (this == TreLogicalOperator.EVALCHILDFIELDS) return TreLogicalOperator.EVALCHILDFIELDS;
		else if (this == TreLogicalOperator.LENGTHEQUALS) return TreLogicalOperator.LENGTHEQUALS;
		else if (this == TreLogicalOperator.LENGTHLESSTHAN) return TreLogicalOperator.LENGTHLESSTHAN;
		else if (this == TreLogicalOperator.LENGTHGREATERTHAN) return TreLogicalOperator.LENGTHGREATERTHAN;		
		else if (this == TreLogicalOperator.REGEX) return TreLogicalOperator.REGEX;			
		else return this;
	
    }
    
}
