package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

/**
 * Operator set for rule conditions. String fields gain length, regex, category tier and
 * field-invalid operators, complex fields the instance-count operators and time codes the
 * time-code check. Evaluating child fields is left to RulesOperatorFull, so rows already inside
 * such an evaluation cannot open another one.
 */
public class RulesOperatorLimited extends SearchOperator {

    public static BaseOperator lookup(String operator) {
        return BaseOperator.lookup(operator);
    }

    @Override
    protected List<BaseOperator> stringDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = super.stringDataType(obj);
        result.add(LENGTHEQUALS);
        result.add(LENGTHGREATERTHAN);
        result.add(LENGTHLESSTHAN);
        result.add(REGEX);
        addCategoryOperators(obj.getField(), result);
        addFieldInvalidOperator(obj.getField(), result);
        return result;
    }

    @Override
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = super.complexDataType(obj);
        result.add(NUMINSTANCESEQUAL);
        result.add(NUMINSTANCESGREATERTHAN);
        result.add(NUMINSTANCESLESSTHAN);
        return result;
    }

    @Override
    protected List<BaseOperator> timecodeDataType(IFieldTreeObject obj) {
        List<BaseOperator> result = super.timecodeDataType(obj);
        result.add(ISVALIDTIMECODE);
        return result;
    }
}
