/*
 * Maps each audit action to a fixed English name and a numeric code. toString gives the English
 * name, while getTextByValue turns a stored code back into localized text through
 * I18nContractComponentConstants.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;

public enum AuditActionEnum {
    
    /**
     * The codes 10, 20, 30 and 40 must match the cases in getTextByValue; a constant added here
     * without a case gets the invalid-value text.
     */
    CREATE ("Create", new Long((long) 10)),
    
    DELETE ("Delete", new Long((long) 20)),
    
    DELETE_CASCADE ("Delete-CAscade", new Long((long) 30)),
    
    UPDATE ("Update", new Long((long) 40));
    
    private String text;
    
    private Long value;
    
    private AuditActionEnum(String text, Long value) {
        this.text = text;
        this.value = value;
    }
    
    private AuditActionEnum() {
        
    }
    
    @Override
    public String toString() {
        return this.text;
    }
    
    public Long getValue() {
        return this.value;
    }
    
    /**
     * A null value throws NullPointerException at intValue(). getTextByValue(30L) returns
     * auditActionDeleteCascade(), and 99L returns auditTypeInvalidValue() plus ": 99".
     */
    public static String getTextByValue(Long value) {
        I18nContractComponentConstants constants = new I18nContractComponentConstants();
        String text = null;
        
        switch (value.intValue()) {
            case 10:
                text = constants.auditActionCreate();
                break;
            case 20:
                text = constants.auditActionDelete();
                break;
            case 30:
                text = constants.auditActionDeleteCascade();
                break;
            case 40:
                text = constants.auditActionUpdate();
                break;
            default:
                text = constants.auditTypeInvalidValue() + ": " + value.toString();
        }
        return text;
    }

}
