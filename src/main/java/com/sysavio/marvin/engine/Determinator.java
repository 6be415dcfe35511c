/*
 * Evaluates a single rule predicate to true or false. Each determine overload asks
 * DeterminatingFactory for an IDeterminating built from the operands it was given: one field, two
 * fields, an asset, or the predicate alone. determineHelper then calls the method matching the
 * predicate's LogicalOperator and inverts the answer when the predicate's not flag is set. The
 * final result is logged before it is returned. Everything is static, and no state is kept between
 * calls.
 */
package com.sysavio.marvin.engine;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.IField;

import org.apache.log4j.Logger;

public class Determinator {

    private static final Logger logger = Logger.getLogger( Determinator.class);

    public static boolean determine(Predicate predicate, IField fieldLhs) throws EvaluatorException, IllegalOperationException{

        IDeterminating determinating = DeterminatingFactory.getDeterminating(predicate, fieldLhs);                
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;

    }

    /**
     * Differs from the one-field form only in the operands handed to the factory. The comparison
     * still follows the predicate's operator.
     */
    public static boolean determine( Predicate predicate, IField fieldLhs, IField fieldRhs) throws EvaluatorException, IllegalOperationException{

        IDeterminating determinating = DeterminatingFactory.getDeterminating(predicate, fieldLhs, fieldRhs);
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;
    }

    public static boolean determine( Predicate predicate, Asset asset) throws IllegalOperationException, EvaluatorException {    
        IDeterminating determinating = DeterminatingFactory.getDeterminating(predicate, asset);
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;

    }

    public static boolean determine(Predicate predicate) throws IllegalOperationException, EvaluatorException{
        IDeterminating determinating = DeterminatingFactory.getDeterminating(predicate);
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;
    }

    /**
     * The logged value is the final one after any negation, so a negated EQUAL that matched logs
     * "==false".
     */
    public static void logResults(Predicate predicate, boolean result ) {                    
        logger.debug(predicate.getFieldLeft()+ " "+ predicate.getOperator() + "==" + result);

    }



    /**
     * Exceptions thrown by the IDeterminating methods pass straight through to the caller.
     */
    private static boolean determineHelper( Predicate predicate, IDeterminating determinating ) throws IllegalOperationException, EvaluatorException {
        LogicalOperator operator = predicate.getOperator();
        boolean result;
        // A null operator makes the switch throw NullPointerException before any case or the
        // default is reached.
        switch(operator){
        case EQUAL:
            result =  determinating.equal();
            break;

        case LESSTHAN:
            result =  determinating.lessThan();
            break;

        case GREATERTHAN:
            result =  determinating.greaterThan();
            break;
        case LESSTHANEQUAL:
            result = determinating.lessThanEqual();
            break;
        case GREATERTHANEQUAL:
            result = determinating.greaterThanEqual();
            break;
        case ISEMPTY:
            result = determinating.isEmpty();
            break;
        case ISNOTEMPTY:
            result= determinating.isNotEmpty();
            break;
        case NOTEQUAL:
            result= determinating.notEqual();
            break;

        case CONTAINS:
            result = determinating.contains();
            break;
        case DOESNOTCONTAIN:
            result = determinating.doesNotContain();
            break;

        case IN:
            result =  determinating.in();
            break;	

        case NOTIN:
            result =  determinating.notIn();
            break;	

        case LENGTHEQUALS:
            result = determinating.lengthEquals();
            break;

        case LENGTHLESSTHAN:
            result = determinating.lengthLessThan();
            break;

        case LENGTHGREATERTHAN:
            result = determinating.lengthGreaterThan();
            break;

        case REGEX:
            result = determinating.regex();
            break;

        case STARTSWITH:
            result= determinating.startsWith();
            break;
        case ENDSWITH:
            result = determinating.endsWith();
            break;

        case GREATERTHANTODAY:
            result = determinating.greaterThanToday();
            break;

        case LESSTHANTODAY:
            result = determinating.lessThanToday();
            break;

        case EQUALTOTODAY:
            result = determinating.equalToToday();
            break;

        case CONTAINSUNPARSABLE:
            result = determinating.containsUnparsable();
            break;
        // The four tier operators share one method and differ only in the tier number passed, 1 to
        // 4.
        case TIER1EQUALS: result = determinating.tierEquals(1); break;
        case TIER2EQUALS: result = determinating.tierEquals(2); break;
        case TIER3EQUALS: result = determinating.tierEquals(3); break;
        case TIER4EQUALS: result = determinating.tierEquals(4); break;    
        case TIMEEQUALS: result = determinating.timeEquals(); break;
        case TIMELESSTHAN: result = determinating.timeLessThan(); break;
        case TIMEGREATERTHAN: result = determinating.timeGreaterThan(); break;
        // A LogicalOperator constant without a case here is logged at error level and rejected
        // with EvaluatorException instead of being treated as false.
        default:
            String msg = "cannot get determinator: " + operator;
            logger.error(msg);
            throw new EvaluatorException( msg );
        }

        // Negation comes after the operator, so ISEMPTY with the not flag set returns !isEmpty(),
        // and NOTEQUAL with it set returns !notEqual().
        if(predicate.getNot()){
            result = ! result;
        }

        return result;
    }




}
