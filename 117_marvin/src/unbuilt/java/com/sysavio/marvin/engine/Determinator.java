/*
 * Evaluates one TrePredicate comparison and returns whether it holds, against a Field, an Asset, a
 * Title or the predicate alone. Each public entry point first gets an IDeterminating for its
 * input, then hands it to determineHelper, logs the outcome at debug level and returns it.
 * determineHelper picks the IDeterminating method from the predicate's operator and then applies
 * the predicate's NOT flag. The class keeps no state apart from its logger, so the entry points
 * can be called in any order.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.TreLogicalOperator;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;

import org.apache.log4j.Logger;

public class Determinator {
    private static final Logger logger = Logger.getLogger(Determinator.class);

    //pass in a field (fieldTree)
    public static boolean determine(TrePredicate predicate, Field field) throws EvaluatorException, IllegalOperationException {

        IDeterminating determinating = DeterminatingFactory.getDeterminating(predicate, field);
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;
    }

    /**
     * Same steps as the Field overload, but the factory builds the determinating from an Asset.
     */
    static public boolean determine(TrePredicate predicate, Asset asset) throws IllegalOperationException, EvaluatorException {
        IDeterminating determinating = DeterminatingFactory.getDeterminating(predicate, asset);
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;
    }

    /**
     * With no Field or Asset, the factory builds the determinating from the predicate alone.
     */
    static public boolean determine(TrePredicate predicate) throws IllegalOperationException, EvaluatorException {
        IDeterminating determinating = DeterminatingFactory.getDeterminating(predicate);
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;
    }

    /**
     * Titles get their determinating from TitleDeterminatingHelper, not from DeterminatingFactory;
     * the dispatch and negation that follow are the same.
     */
    public static boolean determineTitleField(TrePredicate predicate, Title title) throws EvaluatorException, IllegalOperationException {
        IDeterminating determinating = TitleDeterminatingHelper.getDeterminator(predicate, title);
        boolean evalationResult = determineHelper(predicate, determinating);
        logResults(predicate, evalationResult);
        return evalationResult;
    }

    /**
     * The logged result is the one after negation, while the operator shown is the un-negated one,
     * so a negated EQUAL whose equal() was true logs as EQUAL==false.
     */
    public static void logResults(TrePredicate predicate, boolean result) {
        logger.debug(predicate.getFieldLeft() + " " + predicate.getOperator() + "==" + result);
    }


    /**
     * Any IllegalOperationException or EvaluatorException thrown by the chosen IDeterminating
     * method is not caught here and passes up to the caller.
     */
    private static boolean determineHelper(TrePredicate predicate, IDeterminating determinating) throws IllegalOperationException, EvaluatorException {

        boolean result;
        TreLogicalOperator operator = predicate.getOperator();
        switch (operator) {
            case EQUAL:
                result = determinating.equal();
                break;
            case LESSTHAN:
                result = determinating.lessThan();
                break;
            case GREATERTHAN:
                result = determinating.greaterThan();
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
                result = determinating.isNotEmpty();
                break;
            case NOTEQUAL:
                result = determinating.notEqual();
                break;
            case CONTAINS:
                result = determinating.contains();
                break;
            case DOESNOTCONTAIN:
                result = determinating.doesNotContain();
                break;
            case IN:
                result = determinating.in();
                break;
            case NOTIN:
                result = determinating.notIn();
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
                result = determinating.startsWith();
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
            case CONTAINSUNPARSABLE:
                result = determinating.containsUnparsable();
                break;
            // The four tier operators share one method and pass the tier number, so TIER3EQUALS
            // becomes tierEquals(3).
            case TIER1EQUALS :
                result = determinating.tierEquals(1);
                break;
            case TIER2EQUALS :
                result = determinating.tierEquals(2);
                break;
            case TIER3EQUALS :
                result = determinating.tierEquals(3);
                break;
            case TIER4EQUALS :
                result = determinating.tierEquals(4);
                break;
            // Any operator value without a case of its own lands here and fails with
            // EvaluatorException rather than returning false. A null operator never reaches this
            // point, because switching on a null enum throws NullPointerException.
            default:
                String msg ="cannot get determinator: " + operator;
                logger.error(msg);
                throw new EvaluatorException(msg);
        }

        // Negation is applied after the operator method, whichever operator was chosen. For
        // example, CONTAINS with getNot() true returns true exactly when contains() returned
        // false.
        if (predicate.getNot()) {
            result = !result;
        }

        return result;
    }

}
