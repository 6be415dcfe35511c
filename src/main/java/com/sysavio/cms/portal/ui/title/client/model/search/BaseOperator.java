/*
 * Defines search operators as an enum-like class: each public constant is a serializable instance
 * holding a key, the kind of right-hand input it takes (UIParamType) and flags for suggested
 * values, multi-field use and right-hand field comparison. Building a constant through the
 * protected constructors registers it in the static valueLookup map under its upper-cased key.
 * valueOf then looks keys up exactly, and lookup scans all registered operators
 * case-insensitively. getOperators picks the operators offered for a field by switching on the
 * field's UIDataType and calling one protected builder per type. Equality and hashing use only the
 * key.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BaseOperator implements IsSerializable {
    // Must be initialized before the operator constants, which register themselves here
    protected static HashMap<String, BaseOperator> valueLookup =
            new HashMap<String, BaseOperator>();

    /**
     * GWT serialization of IsSerializable types needs a public no-arg constructor; an instance
     * built this way has a null key and is not registered in valueLookup.
     */
    public BaseOperator() {

    }

    /**
     * Shorthand that turns suggested values and multi-field use off; only the right-hand-field
     * flag is chosen by the caller.
     */
    protected BaseOperator(String key, UIParamType paramType,
            boolean allowRhsField) {
        this(key, paramType, false, false, allowRhsField);
    }

    protected BaseOperator(String key, UIParamType paramType,
            boolean useSuggestedValues, boolean isMultiField,
            boolean allowRhsField) {
        this.key = key;
        this.searchParamType = paramType;
        this.useSuggestedValues = useSuggestedValues;
        this.multiFieldOperator = isMultiField;
        // Registration is keyed by the upper-cased key, so "lessThan" is stored as "LESSTHAN"; a
        // later operator with the same key in any case replaces the earlier entry.
        valueLookup.put(key.toUpperCase(), this);
        this.allowRhsField = allowRhsField;
    }

    @Override
    public String toString() {
        return key;
    }

    public UIParamType getParamType() {
        return searchParamType;
    }

    /**
     * NONE operators such as ISEMPTY and the COMPLEX operator EVALCHILDFIELDS take no right-hand
     * input; every other listed type does.
     */
    public boolean hasRightSide() {
        return searchParamType == UIParamType.VALUE
                || searchParamType == UIParamType.LIST
                || searchParamType == UIParamType.RANGE;
    }

    public boolean allowRhsField() {
        return allowRhsField;
    }

    /**
     * Exact map lookup against the upper-cased keys: valueOf("LESSTHAN") finds the operator, but
     * valueOf("lessThan") returns null.
     */
    public static BaseOperator valueOf(String key) {
        return valueLookup.get(key);
    }

    /**
     * Returns the map's values view, so iteration follows HashMap order, not declaration order.
     */
    public static Collection<BaseOperator> values() {
        return valueLookup.values();
    }

    /**
     * Linear, case-insensitive search over every registered key, so "lessthan" and "LessThan" both
     * find LESSTHAN. It returns null when nothing matches, including for a null argument.
     */
    public static BaseOperator lookup(String operator) {
        Collection<BaseOperator> values = values();
        for (BaseOperator val : values) {
            if (val.key.equalsIgnoreCase(operator)) {
                return val;
            }
        }
        return null;
    }

    /**
     * Only LIST operators count as multi-valued; among the constants here that is IN alone, and
     * the RANGE operator BETWEEN is not.
     */
    public boolean multiValued() {
        return searchParamType == UIParamType.LIST;
    }

    /**
     * Each builder returns a new list created with obj. Types without a case get an empty list,
     * and a null data type fails in the switch. Subclasses may override the protected builders to
     * change a type's operators.
     */
    public List<BaseOperator> getOperators(IFieldTreeObject obj) {
        UIDataType dataType = obj.getDataType();

        switch (dataType) {
            case COMPLEX:
                return complexDataType(obj);
            case STRING:
                return stringDataType(obj);
            case INTEGER:
                return integerDataType(obj);
            case FLOAT:
                return floatDataType(obj);
            case DATE:
                return dateDataType(obj);
            case TIME:
                return timeDataType(obj);
            case BOOLEAN:
                return booleanDataType(obj);
            case TIMECODE:
                return timecodeDataType(obj);
            case INSIGHTS:
                return aviDataType(obj);
            default:
                return new SoArrayList(obj);
        }
    }

    /**
     * Timecode fields get the same operators as floats: comparisons, IN, ISEMPTY and
     * CONTAINSUNPARSABLE.
     */
    protected List<BaseOperator> timecodeDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(EQUAL);
        result.add(LESSTHAN);
        result.add(LESSTHANEQUAL);
        result.add(GREATERTHAN);
        result.add(GREATERTHANEQUAL);
        result.add(IN);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    /**
     * Complex fields support only emptiness and unparsable-content checks, with no right-hand
     * value.
     */
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    /**
     * Strings get text matching and IN, but no ordering comparisons and no CONTAINSUNPARSABLE.
     */
    protected List<BaseOperator> stringDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(CONTAINS);
        result.add(LISTCONTAINS);
        result.add(EQUAL);

        result.add(IN);
        result.add(STARTSWITH);
        result.add(ENDSWITH);
        result.add(ISEMPTY);

        return result;
    }

    protected List<BaseOperator> integerDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(EQUAL);
        result.add(LESSTHAN);
        result.add(LESSTHANEQUAL);
        result.add(GREATERTHAN);
        result.add(GREATERTHANEQUAL);
        result.add(IN);
        // A field named exactly "id" is offered no emptiness or unparsable checks; getField() must
        // not return null here.
        if (!obj.getField().equals("id")) {
            result.add(ISEMPTY);
            result.add(CONTAINSUNPARSABLE);
        }

        return result;
    }

    protected List<BaseOperator> floatDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(EQUAL);
        result.add(LESSTHAN);
        result.add(LESSTHANEQUAL);
        result.add(GREATERTHAN);
        result.add(GREATERTHANEQUAL);
        result.add(IN);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    protected List<BaseOperator> booleanDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(EQUAL);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    /**
     * Dates add today- and now-relative operators to the comparisons but are not offered IN.
     */
    protected List<BaseOperator> dateDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(EQUAL);
        result.add(LESSTHAN);
        result.add(LESSTHANEQUAL);
        result.add(LESSTHANTODAY);
        result.add(LESSTHANNOW);
        result.add(EQUALTOTODAY);
        result.add(GREATERTHAN);
        result.add(GREATERTHANEQUAL);
        result.add(GREATERTHANTODAY);
        result.add(GREATERTHANNOW);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    /**
     * Time fields get the integer-style comparisons without IN.
     */
    protected List<BaseOperator> timeDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(EQUAL);
        result.add(LESSTHAN);
        result.add(LESSTHANEQUAL);
        result.add(GREATERTHAN);
        result.add(GREATERTHANEQUAL);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    /**
     * INSIGHTS fields get CONTAINS, EQUAL and IN only.
     */
    protected List<BaseOperator> aviDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(CONTAINS);
        result.add(EQUAL);
        result.add(IN);
        return result;
    }

    public static final String CATEGORY_XPATH =
            "/Fields/Categories/Category/Text";

    private static final String RATING =
            "/Fields/Rating/RatingValues/RatingValue";
    private static final String RATING_VALUE =
            "/Fields/Rating/RatingValues/RatingValue/Value";
    private static final String RATING_SYSTEM =
            "/Fields/Rating/RatingValues/RatingValue/System";
    private static final String GENRE = "/Fields/Genres/Genre/Value";
    private static final String PRODUCT = "/Fields/ProductInfo/Name";
    private static final String STUDIO = "/Fields/CreationInfo/Studio";
    private static final String STUDIO_DISPLAY =
            "/Fields/CreationInfo/Studio/DisplayName";
    private static final String STUDIO_NAME =
            "/Fields/CreationInfo/Studio/Name";
    private static final String STUDIO_CODE =
            "/Fields/CreationInfo/Studio/Code";

    /**
     * Only an exact match on CATEGORY_XPATH adds the four tier operators; any other xpath leaves
     * the list unchanged.
     */
    protected void addCategoryOperators(String xpath, List<BaseOperator> list) {
        if (xpath.equals(CATEGORY_XPATH)) {
            list.add(TIER1EQUALS);
            list.add(TIER2EQUALS);
            list.add(TIER3EQUALS);
            list.add(TIER4EQUALS);
        }
    }

    /**
     * FIELDINVALID is added for the category path and for the nine rating, genre, product and
     * studio paths, compared by exact string.
     */
    protected void addFieldInvalidOperator(String xpath,
            List<BaseOperator> list) {
        if (xpath.equals(CATEGORY_XPATH) || xpath.equals(RATING)
                || xpath.equals(RATING_VALUE) || xpath.equals(RATING_SYSTEM)
                || xpath.equals(GENRE) || xpath.equals(PRODUCT)
                || xpath.equals(STUDIO) || xpath.equals(STUDIO_DISPLAY)
                || xpath.equals(STUDIO_NAME) || xpath.equals(STUDIO_CODE)) {
            list.add(BaseOperator.FIELDINVALID);
        }
    }

    // PUBLIC CONSTANTS (Enum substitute)
    public static final BaseOperator EQUAL = new BaseOperator(
            "equal", UIParamType.VALUE, true, false, true);
    /**
     * The three-argument form leaves suggested values off and the operator single-field; here a
     * right-hand field is allowed.
     */
    public static final BaseOperator LESSTHAN = new BaseOperator(
            "lessThan", UIParamType.VALUE, true);
    public static final BaseOperator LESSTHANEQUAL =
            new BaseOperator("lessThanEqual",
                    UIParamType.VALUE, true);
    public static final BaseOperator GREATERTHAN =
            new BaseOperator("greaterThan",
                    UIParamType.VALUE, true);
    public static final BaseOperator GREATERTHANEQUAL =
            new BaseOperator("greaterThanEqual",
                    UIParamType.VALUE, true);
    /**
     * The only LIST operator here: it takes a list of values, uses suggested values and does not
     * allow a right-hand field.
     */
    public static final BaseOperator IN = new BaseOperator(
            "in", UIParamType.LIST, true, false, false);
    /**
     * With NONE as its param type, hasRightSide() is false, so the condition needs no value.
     */
    public static final BaseOperator ISEMPTY = new BaseOperator(
            "isEmpty", UIParamType.NONE, false);
    public static final BaseOperator STARTSWITH = new BaseOperator(
            "startsWith", UIParamType.VALUE, true);
    public static final BaseOperator ENDSWITH = new BaseOperator(
            "endsWith", UIParamType.VALUE, true);
    public static final BaseOperator CONTAINS = new BaseOperator(
            "contains", UIParamType.VALUE, true);
    /**
     * Marked multi-field and allows a right-hand field, but does not use suggested values.
     */
    public static final BaseOperator LISTCONTAINS = new BaseOperator(
            "listContains", UIParamType.VALUE, false, true, true);
    public static final BaseOperator LENGTHEQUALS = new BaseOperator(
            "lengthEquals", UIParamType.VALUE, false);
    public static final BaseOperator LENGTHLESSTHAN = new BaseOperator(
            "lengthLessThan", UIParamType.VALUE, false);
    public static final BaseOperator LENGTHGREATERTHAN =
            new BaseOperator("lengthGreaterThan",
                    UIParamType.VALUE, false);
    public static final BaseOperator LESSTHANTODAY =
            new BaseOperator("lessThanToday",
                    UIParamType.VALUE, false);
    public static final BaseOperator EQUALTOTODAY = new BaseOperator(
            "equalToToday", UIParamType.NONE, false);
    /**
     * Unlike LESSTHANTODAY, this uses suggested values through the five-argument constructor.
     */
    public static final BaseOperator GREATERTHANTODAY =
            new BaseOperator("greaterThanToday",
                    UIParamType.VALUE, true, false, false);
    public static final BaseOperator LESSTHANNOW =
            new BaseOperator("lessThanNow",
                    UIParamType.VALUE, false);
    public static final BaseOperator GREATERTHANNOW =
            new BaseOperator("greaterThanNow",
                    UIParamType.VALUE, false);
    public static final BaseOperator REGEX = new BaseOperator(
            "regex", UIParamType.VALUE, false);
    public static final BaseOperator ISVALIDTIMECODE = new BaseOperator(
            "isValidTimeCode", UIParamType.NONE, false);
    public static final BaseOperator CONTAINSUNPARSABLE = new BaseOperator(
            "containsUnparsable", UIParamType.NONE, false);
    public static final BaseOperator FIELDINVALID = new BaseOperator(
            "fieldInvalid", UIParamType.NONE, false);

    public static final BaseOperator TIER1EQUALS = new BaseOperator(
            "tier1Equals", UIParamType.VALUE, true);
    public static final BaseOperator TIER2EQUALS = new BaseOperator(
            "tier2Equals", UIParamType.VALUE, true);
    public static final BaseOperator TIER3EQUALS = new BaseOperator(
            "tier3Equals", UIParamType.VALUE, true);
    public static final BaseOperator TIER4EQUALS = new BaseOperator(
            "tier4Equals", UIParamType.VALUE, true);

    public static final BaseOperator MISSINGCONTENT = new BaseOperator(
            "missingContent", UIParamType.NONE, false);

    /**
     * Its COMPLEX param type makes hasRightSide() false.
     */
    public static final BaseOperator EVALCHILDFIELDS = new BaseOperator(
            "evalChildFields", UIParamType.COMPLEX, false);

    /**
     * The instance-count operators are multi-field, take a single value and allow no right-hand
     * field.
     */
    public static final BaseOperator NUMINSTANCESEQUAL = new BaseOperator(
            "numInstancesEqual", UIParamType.VALUE, false, true, false);
    public static final BaseOperator NUMINSTANCESGREATERTHAN = new BaseOperator(
            "numInstancesGreaterThan", UIParamType.VALUE,
            false, true, false);
    public static final BaseOperator NUMINSTANCESLESSTHAN = new BaseOperator(
            "numInstancesLessThan", UIParamType.VALUE,
            false, true, false);

    /**
     * The only RANGE operator: hasRightSide() is true and multiValued() is false.
     */
    public static final BaseOperator BETWEEN = new BaseOperator(
            "between", UIParamType.RANGE, false);

    public static final BaseOperator TIMEEQUALS = new BaseOperator(
            "timeEquals", UIParamType.VALUE, false);
    public static final BaseOperator TIMELESSTHAN = new BaseOperator(
            "timeLessThan", UIParamType.VALUE, false);
    public static final BaseOperator TIMEGREATERTHAN = new BaseOperator(
            "timeGreaterThan", UIParamType.VALUE, false);

    /**
     * The total-length operators share the instance-count flag set: multi-field, a single value
     * and no suggestions.
     */
    public static final BaseOperator TOTALLENGTHEQUALS =
            new BaseOperator("totalLengthEquals",
                    UIParamType.VALUE, false, true, false);
    public static final BaseOperator TOTALLENGTHLESSTHAN =
            new BaseOperator("totalLengthLessThan",
                    UIParamType.VALUE, false, true, false);
    public static final BaseOperator TOTALLENGTHGREATERTHAN =
            new BaseOperator("totalLengthGreaterThan",
                    UIParamType.VALUE, false, true, false);

    /**
     * The key is what toString returns, what equals and hashCode compare, and, upper-cased, the
     * valueLookup key.
     */
    private String key;
    private UIParamType searchParamType;
    private boolean useSuggestedValues;
    private boolean multiFieldOperator;
    /**
     * Protected, unlike the other flags, so subclasses can change it after construction.
     */
    protected boolean allowRhsField;

    public boolean useSuggestedValues() {
        return useSuggestedValues;
    }

    public boolean isMultiFieldOperator() {
        return multiFieldOperator;
    }

    /**
     * Two operators with the same key are equal even when their param types or flags differ, which
     * matches hashCode hashing only the key.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseOperator) {
            return ((BaseOperator) o).key.equals(this.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
