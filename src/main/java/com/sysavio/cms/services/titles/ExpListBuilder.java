/*
 * Turns filter strings, a modified-after date and site id lists into a CMS criteria expression
 * tree. Callers set the inputs through the setters and then call build, which parses the AND
 * filters into one ExpList, appends the modified-after and site predicates to it, parses the OR
 * filters into a second list and hands both to SearchHelper.joinFilters. Each filter has the form
 * "field:operator" or "field:operator:value", where the field is an /ECMFSpec/ path, an /Insights/
 * path or a FieldAliases alias. Each value is checked against the data type SearchHelper reports
 * for its field. Rejected filters surface from build as IllegalArgumentException, and a bad date
 * surfaces from setModifiedAfter as ParseException.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.ParamType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ExpListBuilder {
    private static final String ECMF_SPEC_PREFIX = "/ECMFSpec/";
    private static final String AVI_PREFIX = "/Insights/";
    /**
     * Hours 0-23 with one or two digits, then exactly two ":mm" groups for minutes and seconds
     * 0-59, then optional ".ddd" milliseconds; for example "7:05:09.123" passes and "24:00:00"
     * fails. The ^ and $ anchors make find() behave as a whole-string match.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("^([0-9]|[0-1][0-9]|2[0-3])(:([0-9]|[0-5][0-9])){2}(\\.[\\d]{3}){0,1}$");
    /**
     * Filter strings in "field:operator[:value]" form, parsed only when build runs.
     */
    private List<String> andFilters;
    private List<String> orFilters;
    /**
     * Already date-checked when set; a blank value adds no predicate.
     */
    private String modifiedAfter;
    private List<Integer> siteIds;
    private List<Integer> trackingSiteIds;

    /**
     * The AND list can come back null when no AND filters, date or site ids are set, and the OR
     * list is null when there are no OR filters; both cases are passed on to joinFilters as they
     * are.
     */
    public ExpList build() {
        ExpList andList = createListNode(andFilters, "AND");
        andList = addModifiedAfterPredicate(andList, modifiedAfter);
        andList = addSiteIds(andList);
        ExpList orList = createListNode(orFilters, "OR");
        return SearchHelper.joinFilters(andList, orList);
    }

    public void setAndFilters(List<String> andFilters) {
        this.andFilters = andFilters;
    }

    public void setOrFilters(List<String> orFilters) {
        this.orFilters = orFilters;
    }


    /**
     * A blank value skips validation but is still stored, so it overwrites any earlier date and
     * then adds nothing at build.
     */
    public void setModifiedAfter(final String modifiedAfter) throws ParseException {
        if (StringUtils.isNotBlank(modifiedAfter)) {
            validateDate(modifiedAfter);
        }
        this.modifiedAfter = modifiedAfter;
    }

    public void setSiteIds(final List<Integer> ids) {
        this.siteIds = ids;
    }

    public void setTrackingSiteIds(final List<Integer> trackingSiteIds) {
        this.trackingSiteIds = trackingSiteIds;
    }

    /**
     * Returns null for a null or empty list, so callers must accept a missing list.
     */
    private static ExpList createListNode(final List<String> filters, final String listOperator) {
        if (filters == null || filters.isEmpty()) {
            return null;
        }
        ExpList expList = new ExpList(listOperator);
        for (String filter : filters) {
            // Only the first two colons split the filter, so a value may itself contain colons:
            // for "start:op:12:30:00" the field is "start", the operator token is "op" and the
            // value is "12:30:00".
            int fieldEnd = filter.indexOf(":");
            int operatorEnd = filter.indexOf(":", fieldEnd + 1);
            // Rejects a filter with no colon (index -1) or with an empty field name (index 0).
            if (fieldEnd < 1) {
                throw new IllegalArgumentException("Invalid condition string: " + filter);
            }
            String lhs = filter.substring(0, fieldEnd);
            LogicalOperator operator;
            String value = null;
            if (operatorEnd < 0) {
                operator = LogicalOperator.lookUp(filter.substring(fieldEnd + 1));
            } else {
                operator = LogicalOperator.lookUp(filter.substring(fieldEnd + 1, operatorEnd));
                // Whenever a second colon exists this test holds, so "field:op:" yields an
                // empty-string value rather than null.
                if (operatorEnd < filter.length()) {
                    value = filter.substring(operatorEnd + 1);
                }
            }
            String dataType;
            String fieldLeft;
            FieldType fieldType;
            String fieldLeftSectionType;
            if (lhs.startsWith(ECMF_SPEC_PREFIX)) {
                fieldType = FieldType.ASSET;
                String xpath = lhs.substring(ECMF_SPEC_PREFIX.length());
                // For example, "/ECMFSpec/Title/Fields/Name" gives section "TITLE" and field
                // "/Fields/Name". Without "/Fields/" the filter is refused as invalid.
                int startOfFields = xpath.indexOf("/Fields/");
                if (startOfFields < 0) {
                    throw new IllegalArgumentException("Invalid condition string: " + filter);
                }
                fieldLeftSectionType = xpath.substring(0, startOfFields).toUpperCase();
                fieldLeft = xpath.substring(startOfFields);
            } else if (lhs.startsWith(AVI_PREFIX)) {
                fieldType = FieldType.INSIGHTS;
                fieldLeftSectionType = "INSIGHTS";
                fieldLeft = lhs.substring(AVI_PREFIX.length());
            } else {
                FieldAliases aliases = FieldAliases.getInstance();
                if (!aliases.containsAlias(lhs)) {
                    throw new IllegalArgumentException("Unsupported alias: " + lhs);
                }
                FieldAlias fieldAlias = aliases.getFieldAlias(lhs);
                fieldType = fieldAlias.getFieldType();
                fieldLeftSectionType = StringUtils.upperCase(fieldAlias.getAssetType());
                fieldLeft = fieldAlias.getField();
            }

            dataType = SearchHelper.dataTypeLookup(fieldType, "", fieldLeft);

            // Operators whose ParamType is NONE take no value, and any value given to them is
            // ignored; every other operator needs the third part or the filter is refused.
            if (operator.getParamType().equals(ParamType.NONE) || value != null) {
                if (!operator.getParamType().equals(ParamType.NONE)) {
                    List<String> values;
                    if (operator.getParamType().equals(ParamType.LIST)) {
                        // For LIST operators the value is split on commas, so "1,2,3" becomes
                        // three values, each validated separately.
                        values = Arrays.asList(value.split(","));
                    } else {
                        values = Collections.singletonList(value);
                    }
                    try {
                        // A NumberFormatException from the integer or float checks is itself an
                        // IllegalArgumentException, so it escapes uncaught here with the same
                        // outcome as the rethrown ParseException.
                        validateParameter(dataType, values);
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                    // NOTEQUAL and NOTIN are not passed through; they are stored as EQUAL and IN
                    // with the final constructor argument set to true instead of false.
                    if (LogicalOperator.NOTEQUAL.equals(operator)) {
                        expList.addItem(new ExpValue(new PredicateRightValue(fieldLeft, fieldLeftSectionType, fieldType,
                                values, LogicalOperator.EQUAL, dataType, true)));
                    } else if (LogicalOperator.NOTIN.equals(operator)) {
                        expList.addItem(new ExpValue(new PredicateRightValue(fieldLeft, fieldLeftSectionType, fieldType,
                                values, LogicalOperator.IN, dataType, true)));
                    } else {
                    expList.addItem(new ExpValue(new PredicateRightValue(fieldLeft, fieldLeftSectionType, fieldType,
                            values, operator, dataType, false)));
                    }
                } else {
                    expList.addItem(new ExpValue(new Predicate(fieldLeft, fieldLeftSectionType, fieldType, operator,
                            dataType, false)));
                }
            } else {
                throw new IllegalArgumentException("Invalid condition string: " + filter);
            }
        }
        return expList;
    }

    /**
     * Data types not listed here, and "string", accept any value.
     */
    private static void validateParameter(final String dataType, final List<String> values) throws ParseException {
        if ("string".equalsIgnoreCase(dataType)) {
            return;
        }
        if ("date".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                validateDate(value);
            }
            return;
        }
        if ("boolean".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                if (value == null || !(value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("FALSE"))) {
                    throw new ParseException("Unable to parse the boolean:" + value, -1);
                }
            }
            return;
        }
        if ("integer".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                Long.parseLong(value);
            }
            return;
        }
        if ("float".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                Double.parseDouble(value);
            }
            return;
        }
        if ("time".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                validateTime(value);
            }
            return;
        }
    }

    private static void validateTime(final String value) throws ParseException {
        if (!TIME_PATTERN.matcher(value).find()) {
            throw new ParseException("Unable to parse the time:" + value, -1);
        }
    }

    /**
     * Wraps DateParseException so that setters and filters report one exception type.
     */
    private static void validateDate(final String value) throws ParseException {
        try {
            DateUtil.validateCommonDate(value);
        } catch (DateParseException exception) {
            throw new ParseException(exception.getMessage(), -1);
        }
    }

    /**
     * Creates a list only when a non-blank date exists; the predicate is lastModifiedTime
     * GREATERTHANEQUAL the stored date.
     */
    private static ExpList addModifiedAfterPredicate(ExpList expList, final String modifiedAfter) {
        if (StringUtils.isBlank(modifiedAfter)) {
            return expList;
        }

        if (expList == null) {
            expList = new ExpList();
        }

        PredicateRightValue predicate = new PredicateRightValue();
        predicate.setFieldLeft("lastModifiedTime");
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("date");
        predicate.setOperator(LogicalOperator.GREATERTHANEQUAL);
        predicate.setValue(modifiedAfter);
        expList.addItem(new ExpValue(predicate));
        return expList;
    }

    /**
     * When both distribution and tracking ids are given, they are wrapped in a nested OR list, so
     * a title matches through either set while the outer list still holds the other conditions.
     */
    private ExpList addSiteIds(ExpList expList) {
        if ((siteIds == null || siteIds.isEmpty()) && (trackingSiteIds == null || trackingSiteIds.isEmpty())) {
            return expList;
        }

        ExpList l = expList == null ? new ExpList() : expList;

        ExpNode dExpValue = getExpForDistributeSiteIds();
        ExpNode tExpValue = getExpForTrackingSiteIds();


        if (dExpValue != null && tExpValue != null) {
            l.addItem(new ExpList("OR", Arrays.asList(dExpValue, tExpValue)));
        } else if (dExpValue != null && tExpValue == null) {
            l.addItem(dExpValue);
        } else if (dExpValue == null && tExpValue != null) {
            l.addItem(tExpValue);
        }

        return l;
    }

    /**
     * One id gives an EQUAL predicate with a single string, for example [5] gives "5"; several
     * give IN with a list of strings, for example [5, 7] gives IN ["5", "7"]. Elements are unboxed
     * to int, so none may be null.
     */
    private ExpNode getExpForDistributeSiteIds() {
        if (siteIds == null) {
            return null;
        }

        if (siteIds.isEmpty()) {
            return null;
        }

        PredicateRightValue predicate = new PredicateRightValue();
        predicate.setFieldLeft("distributionSiteId");
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("integer");

        if (siteIds.size() != 1) {
            predicate.setOperator(LogicalOperator.IN);
            List<String> siteIdsList = new ArrayList<String>();
            for (int siteId : siteIds) {
                siteIdsList.add(String.valueOf(siteId));
            }

            predicate.setValue(siteIdsList);
        } else {
            predicate.setOperator(LogicalOperator.EQUAL);
            predicate.setValue(String.valueOf(siteIds.get(0)));
        }

        ExpValue expValue = new ExpValue(predicate);
        return expValue;
    }

    /**
     * Each tracking id becomes its own ISNOTEMPTY check on "/siteStatus/<id>"; one id returns that
     * node alone, while [3, 4] returns OR(/siteStatus/3, /siteStatus/4).
     */
    private ExpNode getExpForTrackingSiteIds() {
        if (trackingSiteIds == null) {
            return null;
        }
        if (trackingSiteIds.isEmpty()) {
            return null;
        }

        List<ExpNode> l = new ArrayList<ExpNode>(50);
        for (Integer id  : trackingSiteIds) {
            l.add(getExpNodeForTrackingSite(id));
        }

        if (l.size() == 1) {
            return l.get(0);
        } else {
            return new ExpList("OR", l);
        }
    }


    private static ExpNode getExpNodeForTrackingSite(Integer siteId) {
        PredicateRightValue predicate = new PredicateRightValue();
        predicate.setFieldLeft("/siteStatus/" + siteId);
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("integer");

        predicate.setOperator(LogicalOperator.ISNOTEMPTY);

        ExpValue expValue = new ExpValue(predicate);

        return expValue;
    }

}
