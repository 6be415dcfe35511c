package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.FloatValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeCodeValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeValidator;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

public class RHSWidgetFactory {

    /**
     * If the comparison operator only expects a single value - then we build a simple widget
     * if the comparison operator supports comparing to multiple entities - we build a ValueList
     */
    public static RHSValueWidget getRHSWidgets(IFieldTreeObject treeObject, BaseOperator operator, List<String> values) {
        UIDataType dataType = treeObject.getDataType();
        // Only integer, float and string values are offered as a list. Booleans, dates, times and
        // a null type always get a single widget, even for multi-valued operators.
        boolean listableDataType = dataType == UIDataType.INTEGER
            || dataType == UIDataType.FLOAT || dataType == UIDataType.STRING;
        if (operator.multiValued() && listableDataType) {
            return new ValueList(treeObject, operator, values);
        } else {
            String value = null;
            // Only the first value is kept. A null or empty list gives a widget with no initial
            // value.
            if (values != null && values.size() > 0) value = values.get(0);
            return new SimpleRHSValueWidget(getRHSWidget(treeObject, operator, value));
        }
    }
    /**
     * Handles building a RHS widget for a criteria.
     * 
     * Will first check if the operator supports suggested values, then it will check to see if our treeObject has suggested
     * values. If both conditions are met, a suggested value list is passed to what ever the data type condition is for building
     * a RHS value.
     * 
     * Criteria with no valid field selected or an invalid operator option will just return a ValueTextBox;
     * criteria without a required RHS get an EmptyRHS.
     * 
     * @param treeObject information on the query field that is selected. If null - we will create a default TextBox.
     */
    public static SingleValueWidget getRHSWidget(IFieldTreeObject treeObject, BaseOperator operator, String value) {
        UIDataType dataType = treeObject != null ? treeObject.getDataType() : null;
        // With no field or no operator, the result is a plain string box and the given value is
        // not shown.
        if (treeObject == null || operator == null)
            return new ValueTextBox(new StringValidator());
        boolean useOther=treeObject.supportsOther();
        List<UIValueOption> suggestedValues = null;
        // Suggested values are offered only when both the operator and the field allow them.
        // Otherwise the list stays null and the boxes are built without one.
        if (operator.useSuggestedValues()) {
            if (treeObject.supportsSuggestValues()) {
                suggestedValues = new ArrayList<UIValueOption>(treeObject.getSuggestedValues());
            }
        }
        // Length and relative-day operators are checked before the data type. They get a number
        // box whatever the field's type is, even null. A length must lie between 0 and
        // Integer.MAX_VALUE.
        if (operator.equals(BaseOperator.LENGTHEQUALS) || operator.equals(BaseOperator.LENGTHGREATERTHAN)
            || operator.equals(BaseOperator.LENGTHLESSTHAN)) {
            return buildValTextBox(new LongValidator(0L, 2147483647L), value, suggestedValues, useOther);
        } else if (operator.equals(BaseOperator.GREATERTHANTODAY) || operator.equals(BaseOperator.LESSTHANTODAY)) {
            // A day offset from today may be negative, so the full int range is allowed.
            return buildValTextBox(new LongValidator(-2147483648L, 2147483647L), value, suggestedValues, useOther);
        } else if (operator.equals(BaseOperator.ISEMPTY) || operator.equals(BaseOperator.CONTAINSUNPARSABLE)) {
            return new EmptyRHS();
        } else if (dataType == null) {
            return new EmptyRHS();
        } else if (dataType == UIDataType.INTEGER) {
            return buildValTextBox(new LongValidator(), value, suggestedValues, useOther);
        } else if (dataType == UIDataType.STRING || dataType == UIDataType.INSIGHTS) {
            return buildValTextBox(new StringValidator(), value, suggestedValues, useOther);
        } else if (dataType == UIDataType.BOOLEAN) {
            // The boolean and date widgets take no suggested values.
            return BuildBooleanBox(value);
        } else if (dataType == UIDataType.FLOAT) {
            return buildValTextBox(new FloatValidator(), value, suggestedValues, useOther);
        } else if (dataType == UIDataType.DATE) {
            return buildDateBox(value);
        } else if (dataType == UIDataType.TIME) {
            return buildValTextBox(new TimeValidator(), value, suggestedValues, useOther);
        } else if (dataType == UIDataType.TIMECODE) {
            return buildValTextBox(TimeCodeValidator.getInstance(), value, suggestedValues, useOther);
        } else if (dataType == UIDataType.COMPLEX) {
            return new EmptyRHS();
        } else {
            // An unrecognised data type falls back to a string box without the initial value.
            return new ValueTextBox(new StringValidator());
        }
    }

    /**
     * Picks the ValueTextBox constructor. A null value and an empty value are both treated as no
     * initial value.
     */
    private static SingleValueWidget buildValTextBox(IRulesValidator validator, String value, List<UIValueOption> suggestedValues, boolean useOther) {
        if (value == null || value.isEmpty()) {
            if (suggestedValues == null) {
                return new ValueTextBox(validator);
            } else {
                return new ValueTextBox(validator, suggestedValues, useOther);
            }
        } else {
            if (suggestedValues == null) {
                return new ValueTextBox(validator, value);
            } else {
                return new ValueTextBox(validator, suggestedValues, useOther, value);
            }
        }
    }

    private static SingleValueWidget buildDateBox(String value) {
        if (value == null || value.isEmpty()) {
            return new ValueDateBox();
        } else {
            return new ValueDateBox(value);
        }
    }

    private static SingleValueWidget BuildBooleanBox(String value) {
        if (value == null || value.isEmpty()) {
            return new ValueBooleanBox();
        } else {
            return new ValueBooleanBox(value);
        }
    }
}
