/*
 * Selects which fields a built criteria tree includes, through each field's supportsCriteriaType
 * check.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

public enum CriteriaType {
    SEARCH_CONDITION_LHS,
    RULE_CONDITION_LHS,
    RULE_CONDITION_LHS_LICRULE,
    CONDITION_RHS,
    CONDITION_RHS_LICRULE,
    ACTION_LHS,
    ACTION_RHS,
    BASIC_METADATA;

}
