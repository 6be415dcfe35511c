/*
 * Names the kinds of criteria the criteria code distinguishes; declaration order fixes each
 * ordinal.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * The Enum CriteriaType.
 */
public enum CriteriaType {
    SEARCH_CONDITION_LHS, RULE_CONDITION_LHS, RULE_CONDITION_LHS_LICRULE, CONDITION_RHS, CONDITION_RHS_LICRULE, NORM_ACTION_LHS, MSO_ACTION_LHS, ACTION_RHS, BASIC_METADATA,
    SEARCH_CONDITION_ALL;
};
