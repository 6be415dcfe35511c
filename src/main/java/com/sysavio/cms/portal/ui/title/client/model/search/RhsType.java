/*
 * Tags which kind of right-hand side a filter condition node holds.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

public enum RhsType {
    
    FIELD, 
    VALUE,
    COMPLEX
}
