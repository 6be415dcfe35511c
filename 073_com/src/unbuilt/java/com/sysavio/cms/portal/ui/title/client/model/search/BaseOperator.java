/*
 * Defines a fixed set of search operators as static instances, each with a string key, a
 * UIParamType and flags for suggested values, multi-field use and a right-hand field, and every
 * constructor call registers the instance in one shared static map. The static lookups valueOf,
 * values and lookup read that map, so an operator built through the protected constructors,
 * including by a subclass, is findable. getOperators switches on a field's data type and calls a
 * per-type builder that returns the operators offered for that field. Two protected helpers append
 * extra operators for particular XPath strings. Equality and hashing use only the key.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BaseOperator implements IsSerializable {

    /**
     * Declared above the constants because static initializers run in textual order and each
     * constant's constructor writes into this map. Moved below them, the first put would hit a
     * null map. Keys are upper-cased operator keys, and a later operator with the same key
     * replaces the earlier entry.
     */
    protected static HashMap<String, BaseOperator> valueLookup = new HashMap<String, BaseOperator>();

    /**
     * Turns on suggested values and accepts a field on the right-hand side, but is not
     * multi-field.
     */
    public static final BaseOperator EQUAL = new BaseOperator("equal", UIParamType.VALUE, true, false, true);

    public static final BaseOperator LESSTHAN = new BaseOperator("lessThan", UIParamType.VALUE, true);

    public static final BaseOperator LESSTHANEQUAL = new BaseOperator("lessThanEqual", UIParamType.VALUE, true);

    public static final BaseOperator GREATERTHAN = new BaseOperator("greaterThan", UIParamType.VALUE, true);

    public static final BaseOperator GREATERTHANEQUAL = new BaseOperator("greaterThanEqual", UIParamType.VALUE, true);

    /**
     * LIST is the only type for which multiValued() returns true. Suggested values are on and a
     * right-hand field is not allowed.
     */
    public static final BaseOperator IN = new BaseOperator("in", UIParamType.LIST, true, false, false);

    /**
     * NONE makes hasRightSide() false, so no comparison value is taken.
     */
    public static final BaseOperator ISEMPTY = new BaseOperator("isEmpty", UIParamType.NONE, false);
    
    public static final BaseOperator STARTSWITH = new BaseOperator("startsWith", UIParamType.VALUE, true);

    public static final BaseOperator ENDSWITH = new BaseOperator("endsWith", UIParamType.VALUE, true);

    public static final BaseOperator CONTAINS = new BaseOperator("contains", UIParamType.VALUE, true);

    /**
     * Flagged multi-field and allows a right-hand field, without suggested values.
     */
    public static final BaseOperator LISTCONTAINS = new BaseOperator("listContains", UIParamType.VALUE, false, true, true);

    public static final BaseOperator LENGTHEQUALS = new BaseOperator("lengthEquals", UIParamType.VALUE, false);

    public static final BaseOperator LENGTHLESSTHAN = new BaseOperator("lengthLessThan", UIParamType.VALUE, false);

    public static final BaseOperator LENGTHGREATERTHAN = new BaseOperator("lengthGreaterThan", UIParamType.VALUE, false);

    /**
     * LESSTHANTODAY and GREATERTHANTODAY take a VALUE, while EQUALTOTODAY uses NONE, so only the
     * equal form reports no right-hand side.
     */
    public static final BaseOperator LESSTHANTODAY = new BaseOperator("lessThanToday", UIParamType.VALUE, false);

    public static final BaseOperator EQUALTOTODAY = new BaseOperator("equalToToday", UIParamType.NONE, false);

    public static final BaseOperator GREATERTHANTODAY = new BaseOperator("greaterThanToday", UIParamType.VALUE, false);

    public static final BaseOperator REGEX = new BaseOperator("regex", UIParamType.VALUE, false);

    public static final BaseOperator ISVALIDTIMECODE = new BaseOperator("isValidTimeCode", UIParamType.NONE, false);

    public static final BaseOperator CONTAINSUNPARSABLE = new BaseOperator("containsUnparsable", UIParamType.NONE, false);

    public static final BaseOperator FIELDINVALID = new BaseOperator("fieldInvalid", UIParamType.NONE, false);

    public static final BaseOperator TIER1EQUALS = new BaseOperator("tier1Equals", UIParamType.VALUE, true);

    public static final BaseOperator TIER2EQUALS = new BaseOperator("tier2Equals", UIParamType.VALUE, true);

    public static final BaseOperator TIER3EQUALS = new BaseOperator("tier3Equals", UIParamType.VALUE, true);

    public static final BaseOperator TIER4EQUALS = new BaseOperator("tier4Equals", UIParamType.VALUE, true);

    public static final BaseOperator MISSINGCONTENT = new BaseOperator("missingContent", UIParamType.NONE, false);

    /**
     * COMPLEX makes hasRightSide() false, and none of the per-type builders in this class add this
     * operator.
     */
    public static final BaseOperator EVALCHILDFIELDS = new BaseOperator("evalChildFields", UIParamType.COMPLEX, false);

    /**
     * The three instance-count and three total-length operators are multi-field and do not allow a
     * right-hand field.
     */
    public static final BaseOperator NUMINSTANCESEQUAL = new BaseOperator("numInstancesEqual", UIParamType.VALUE, false, true, false);

    public static final BaseOperator NUMINSTANCESGREATERTHAN = new BaseOperator("numInstancesGreaterThan", UIParamType.VALUE, false, true, false);

    public static final BaseOperator NUMINSTANCESLESSTHAN = new BaseOperator("numInstancesLessThan", UIParamType.VALUE, false, true, false);

    /**
     * RANGE makes hasRightSide() true, but multiValued() is still false.
     */
    public static final BaseOperator BETWEEN = new BaseOperator("between", UIParamType.RANGE, false);

    public static final BaseOperator TIMEEQUALS = new BaseOperator("timeEquals", UIParamType.VALUE, false);

    public static final BaseOperator TIMELESSTHAN = new BaseOperator("timeLessThan", UIParamType.VALUE, false);

    public static final BaseOperator TIMEGREATERTHAN = new BaseOperator("timeGreaterThan", UIParamType.VALUE, false);

    public static final BaseOperator TOTALLENGTHEQUALS = new BaseOperator("totalLengthEquals", UIParamType.VALUE, false, true, false);

    public static final BaseOperator TOTALLENGTHLESSTHAN = new BaseOperator("totalLengthLessThan", UIParamType.VALUE, false, true, false);

    public static final BaseOperator TOTALLENGTHGREATERTHAN = new BaseOperator("totalLengthGreaterThan", UIParamType.VALUE, false, true, false);

    /**
     * Public, unlike the paths below. Both helper methods compare against it with exact string
     * equality.
     */
    public static final String CATEGORY_XPATH = "/Fields/Categories/Category/Text";

    /**
     * These paths are matched exactly by addFieldInvalidOperator, so a path with a trailing slash
     * or different case does not match.
     */
    private static final String RATING = "/Fields/Rating/RatingValues/RatingValue";

    private static final String RATING_VALUE = "/Fields/Rating/RatingValues/RatingValue/Value";

    private static final String RATING_SYSTEM = "/Fields/Rating/RatingValues/RatingValue/System";

    private static final String GENRE = "/Fields/Genres/Genre/Value";

    private static final String PRODUCT = "/Fields/ProductInfo/Name";

    private static final String STUDIO = "/Fields/CreationInfo/Studio";

    private static final String STUDIO_DISPLAY = "/Fields/CreationInfo/Studio/DisplayName";

    private static final String STUDIO_NAME = "/Fields/CreationInfo/Studio/Name";

    private static final String STUDIO_CODE = "/Fields/CreationInfo/Studio/Code";

    /**
     * Used upper-cased as the registry key and unchanged for toString, lookup, equals and
     * hashCode.
     */
    private String key;

    private UIParamType searchParamType;

    private boolean useSuggestedValues;

    private boolean multiFieldOperator;

    /**
     * The constructors that take flags overwrite this default.
     */
    protected boolean allowRhsField = false;

    /**
     * A no-argument constructor is required for GWT serialization. It leaves key null and does not
     * register the instance, and hashCode returns 0 while key is null.
     */
    public BaseOperator() {

    }

    /**
     * Shorthand that sets both suggested values and multi-field to false, as most constants here
     * use.
     */
    protected BaseOperator(String key, UIParamType paramType, boolean allowRhsField) {
        this(key, paramType, false, false, allowRhsField);
    }

    protected BaseOperator(String key, UIParamType paramType, boolean useSuggestedValues, boolean isMultiField, boolean allowRhsField) {
        this.key = key;
        searchParamType = paramType;
        this.useSuggestedValues = useSuggestedValues;
        multiFieldOperator = isMultiField;
        // Because registration happens in the constructor, every instance built this way is
        // reachable through values() and lookup(). The key must be non-null or toUpperCase throws.
        valueLookup.put(key.toUpperCase(), this);
        this.allowRhsField = allowRhsField;
    }

    public String toString() {
        return key;
    }

    public UIParamType getParamType() {
        return searchParamType;
    }

    /**
     * True for VALUE, LIST and RANGE, and false for NONE and COMPLEX. For example, ISEMPTY gives
     * false and BETWEEN gives true.
     */
    public boolean hasRightSide() {
        return searchParamType == UIParamType.VALUE || searchParamType == UIParamType.LIST || searchParamType == UIParamType.RANGE;
    }

    public boolean allowRhsField() {
        return allowRhsField;
    }

    /**
     * A plain map get with no case folding, so only the upper-cased key matches.
     * valueOf("LESSTHAN") returns LESSTHAN; valueOf("lessThan") returns null.
     */
    public static BaseOperator valueOf(String key) {
        return valueLookup.get(key);
    }

    /**
     * Returns the map's value view, in HashMap iteration order rather than declaration order.
     */
    public static Collection<BaseOperator> values() {
        return valueLookup.values();
    }

    /**
     * Scans every registered operator and ignores case, so "LessThan" finds LESSTHAN. Returns null
     * when nothing matches, including when operator is null.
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
     * A RANGE operator such as BETWEEN has two inputs but still returns false here.
     */
    public boolean multiValued() {
        return searchParamType == UIParamType.LIST;
    }

    /**
     * Each builder starts from a new SoArrayList constructed with obj. A data type with no case in
     * the switch gets that list with nothing added.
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
            default:
                return new SoArrayList(obj);
        }
    }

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

    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    /**
     * String fields get text matching and IN but no ordering comparisons. The order of the adds is
     * the order the caller receives.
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
        // the id field is never empty or unparsable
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
     * Dates add the three today-relative operators among the ordinary comparisons and do not
     * include IN.
     */
    protected List<BaseOperator> dateDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = new SoArrayList(obj);
        result.add(EQUAL);
        result.add(LESSTHAN);
        result.add(LESSTHANEQUAL);
        result.add(LESSTHANTODAY);
        result.add(EQUALTOTODAY);
        result.add(GREATERTHAN);
        result.add(GREATERTHANEQUAL);
        result.add(GREATERTHANTODAY);
        result.add(ISEMPTY);
        result.add(CONTAINSUNPARSABLE);
        return result;
    }

    /**
     * Time fields get the comparisons without IN, unlike integer, float and timecode fields.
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
     * Appends the four tier operators to the caller's list only when xpath exactly equals
     * CATEGORY_XPATH. xpath must be non-null.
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
     * Appends FIELDINVALID when xpath exactly equals one of ten paths: the category path, three
     * rating paths, genre, product name and four studio paths. Any other path leaves the list
     * unchanged.
     */
    protected void addFieldInvalidOperator(String xpath, List<BaseOperator> list) {
        if (xpath.equals(CATEGORY_XPATH) || xpath.equals(RATING) || xpath.equals(RATING_VALUE) || xpath.equals(RATING_SYSTEM) || xpath.equals(GENRE)
                || xpath.equals(PRODUCT) || xpath.equals(STUDIO) || xpath.equals(STUDIO_DISPLAY) || xpath.equals(STUDIO_NAME) || xpath.equals(STUDIO_CODE)) {
            list.add(FIELDINVALID);
        }

    }

    /**
     * Two instances with the same key are equal whatever their flags, which matches hashCode
     * below.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseOperator) {
            return ((BaseOperator) o).key.equals(key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    public boolean useSuggestedValues() {
        return useSuggestedValues;
    }

    /**
     * Among the constants here, this is true only for listContains and the instance-count and
     * total-length operators.
     */
    public boolean isMultiFieldOperator() {
        return multiFieldOperator;
    }

}
