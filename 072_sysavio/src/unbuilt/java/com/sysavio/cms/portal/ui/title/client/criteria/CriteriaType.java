/*
 * Kinds of field slot a criteria editor picks fields for.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

public enum CriteriaType {
    CONDITION_LHS, CONDITION_RHS, ACTION
}
